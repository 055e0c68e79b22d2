package com.dranolor.smas.utils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * Reads plain string values and lists from one Redis database.
 */
public class RedisUtil {

    private StringRedisTemplate redisTemplate;

    public RedisUtil(StringRedisTemplate redisTemplate) {
        this.redisTemplate = redisTemplate;
    }

    public Object get(String key) {
        return redisTemplate.opsForValue().get(key);
    }

    /**
     * The entries from start to end, both included.
     */
    public List<Object> listGet(String key, long start, long end) {
        return new ArrayList<Object>(redisTemplate.opsForList().range(key, start, end));
    }

    public long listGetListSize(String key) {
        return redisTemplate.opsForList().size(key);
    }
}
