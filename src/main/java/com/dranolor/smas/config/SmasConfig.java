/*
 * Builds the program's Spring context, with web MVC on and every component under the package
 * scanned, and reads settings from smas.properties. It creates two RedisUtil beans. Both use the
 * same Redis host and port, but each selects its own database number and has its own connection
 * factory.
 */
package com.dranolor.smas.config;

import com.dranolor.smas.utils.RedisUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.core.env.Environment;
import org.springframework.data.redis.connection.RedisStandaloneConfiguration;
import org.springframework.data.redis.connection.jedis.JedisConnectionFactory;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;

/**
 * Spring wiring: scans com.dranolor.smas and creates one RedisUtil per Redis database named in
 * smas.properties.
 */
@Configuration
@EnableWebMvc
@ComponentScan("com.dranolor.smas")
@PropertySource("classpath:smas.properties")
public class SmasConfig {

    @Autowired
    private Environment env;

    /**
     * The database holding the stock list "stockInfo".
     */
    @Bean
    public RedisUtil oriDataRedisUtil() {
        // The database number comes from property redis.oriData.database.
        return redisUtil("redis.oriData.database");
    }

    /**
     * The database holding the trade_dtl_, trade_restore_ and trade_stream_ lists.
     */
    @Bean
    public RedisUtil tradeDtlRedisUtil() {
        // The database number comes from property redis.tradeDtl.database, so it must match the
        // database the trade lists are written to.
        return redisUtil("redis.tradeDtl.database");
    }

    /**
     * Each call builds a separate connection factory, so the two beans share no connections.
     */
    private RedisUtil redisUtil(String databaseKey) {
        RedisStandaloneConfiguration configuration = new RedisStandaloneConfiguration(
                env.getProperty("redis.host"), env.getProperty("redis.port", Integer.class));
        configuration.setDatabase(env.getProperty(databaseKey, Integer.class));
        JedisConnectionFactory connectionFactory = new JedisConnectionFactory(configuration);
        // The factory is created inside the method and is not itself a bean, so Spring does not
        // run its lifecycle. This call initializes it before the template uses it.
        connectionFactory.afterPropertiesSet();
        return new RedisUtil(new StringRedisTemplate(connectionFactory));
    }
}
