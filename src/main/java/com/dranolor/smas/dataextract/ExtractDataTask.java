/*
 * Starts the file readers once Spring has injected the Redis helper. It reads the "stockInfo"
 * value from Redis as a JSON array. For each entry, it starts an order reader and a trade reader
 * for the stock number in "sc". All readers feed the single bounded dataQueue.
 */
package com.dranolor.smas.dataextract;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dranolor.smas.utils.Constants;
import com.dranolor.smas.utils.JsonUtil;
import com.dranolor.smas.utils.RedisUtil;

import java.util.concurrent.LinkedBlockingQueue;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ExtractDataTask {

    @Autowired
    private RedisUtil oriDataRedisUtil;

    /**
     * The queue is bounded by Constants.QUEUE_CAPACITY; put blocks every reader while it is full.
     */
    public static LinkedBlockingQueue<JSONObject> dataQueue = new LinkedBlockingQueue<>(Constants.QUEUE_CAPACITY);

    @PostConstruct
    public void start() {
        JSONArray allStockInfo = JSON.parseArray(String.valueOf(oriDataRedisUtil.get("stockInfo")));
        if (!JsonUtil.isJsonArrayEmpty(allStockInfo)) {
            for (int i = 0; i < allStockInfo.size(); i ++) {
                // Each stock gets its own StockDataFetch, created with new and not managed by
                // Spring, so a stock's order and trade readers share an order time that no other
                // stock touches.
                StockDataFetch dataFetch = new StockDataFetch();
                dataFetch.startThread(allStockInfo.getJSONObject(i).getString("sc"));
            }
        }
    }

}
