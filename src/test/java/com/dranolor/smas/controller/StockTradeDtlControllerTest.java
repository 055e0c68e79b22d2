/*
 * Sends MockMvc requests to the /stocktradedtl/ paths through the full web context built from
 * SmasConfig. The stored lists are seeded directly with a Jedis client. The tests expect trade_dtl
 * to be capped at its first 100 entries, trade_restore to come back whole, and trade_stream to
 * return every entry as an array. Each test removes all three keys afterwards.
 */
package com.dranolor.smas.controller;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.dranolor.smas.config.SmasConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

import redis.clients.jedis.Jedis;

/**
 * The trade list endpoints, through the program's own wiring, against the trade database (1) of
 * the Redis server on 127.0.0.1:6379.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration(classes = SmasConfig.class)
public class StockTradeDtlControllerTest {

    /**
     * Used in all three keys and sent as the request parameter, so seeding and cleanup hit the
     * same lists.
     */
    private static final String STOCK_NO = "900001";

    @Autowired
    private WebApplicationContext context;

    private MockMvc mockMvc;

    /**
     * JUnit makes a new test instance per method, so each test gets a new connection and closes it
     * in tearDown.
     */
    private Jedis jedis = new Jedis("127.0.0.1", 6379);

    @Before
    public void setUp() {
        // Built from the web context, so requests go through the dispatcher servlet to the scanned
        // controllers.
        mockMvc = MockMvcBuilders.webAppContextSetup(context).build();
        // Database 1 must be the one the application's trade RedisUtil reads, or the endpoints
        // would see empty lists.
        jedis.select(1);
    }

    @After
    public void tearDown() {
        // Deletes all three keys whichever test ran; deleting a key that is absent does nothing.
        jedis.del("trade_dtl_" + STOCK_NO, "trade_restore_" + STOCK_NO, "trade_stream_" + STOCK_NO);
        jedis.close();
    }

    /**
     * Sends the stock number as request parameter "param" and fails unless the response is JSON in
     * UTF-8. It returns the "objList" array from the body.
     */
    private JSONArray objList(String path) throws Exception {
        String body = mockMvc.perform(get("/stocktradedtl/" + path).param("param", STOCK_NO))
                .andExpect(content().contentType("application/json;charset=UTF-8"))
                .andReturn().getResponse().getContentAsString();
        return JSON.parseObject(body).getJSONArray("objList");
    }

    @Test
    public void tradeDtlReturnsTheFirst100Entries() throws Exception {
        for (int i = 0; i < 150; i ++) {
            // rpush appends, so index 0 holds v 0 and index 149 holds v 149.
            jedis.rpush("trade_dtl_" + STOCK_NO, "{\"v\":" + i + "}");
        }
        JSONArray array = objList("gettradedtl");
        // Of 150 stored entries only 100 come back. First 0 and last 99 show these are the head of
        // the list, in list order.
        assertEquals(100, array.size());
        assertEquals(0, array.getJSONObject(0).getIntValue("v"));
        assertEquals(99, array.getJSONObject(99).getIntValue("v"));
    }

    @Test
    public void tradeRestoreReturnsItsList() throws Exception {
        jedis.rpush("trade_restore_" + STOCK_NO, "{\"p\":10.5,\"v\":100}", "{\"p\":10.6,\"v\":200}");
        assertEquals(JSON.parseArray("[{\"p\":10.5,\"v\":100},{\"p\":10.6,\"v\":200}]"), objList("gettraderestore"));
    }

    @Test
    public void tradeStreamReturnsEveryArrayUncapped() throws Exception {
        for (int i = 0; i < 101; i ++) {
            // 101 entries, one more than the trade_dtl cap, show that this endpoint does not cap.
            // The last one, [100,10.5], must come back at index 100.
            jedis.rpush("trade_stream_" + STOCK_NO, "[" + i + ",10.5]");
        }
        JSONArray array = objList("gettradestream");
        assertEquals(101, array.size());
        assertEquals(JSON.parseArray("[100,10.5]"), array.getJSONArray(100));
    }
}
