package com.dranolor.smas.dataprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dranolor.smas.config.SmasConfig;
import com.dranolor.smas.dataextract.ExtractDataTask;
import com.dranolor.smas.websocket.WebSocket;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.websocket.RemoteEndpoint;
import javax.websocket.Session;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;

import redis.clients.jedis.Jedis;

/**
 * The replay, the books and the WebSocket pushes, through the program's own wiring and its
 * running threads, with a real Redis server on 127.0.0.1:6379.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration(classes = SmasConfig.class)
public class StockReplayTest {

    /**
     * Directory the replay is expected to read order/ and trade/ files from; the first test writes
     * its files here.
     */
    private static final String DATA_PATH = "/root/apache-tomcat-8.5.24/data/";

    @Autowired
    private ExtractDataTask extractDataTask;

    private List<WebSocket> sockets = new ArrayList<>();

    /**
     * onClose removes each mocked socket from the static WebSocket.webSocketMap, so the broadcast
     * threads stop pushing to it after the test.
     */
    @After
    public void tearDown() throws Exception {
        for (WebSocket socket : sockets) {
            socket.onClose();
        }
        Files.deleteIfExists(Paths.get(DATA_PATH + "order/900002.txt"));
        Files.deleteIfExists(Paths.get(DATA_PATH + "trade/900002.txt"));
    }

    /**
     * Creates missing directories and overwrites any existing file. Rows are joined with "\n",
     * with no newline after the last one.
     */
    private static void write(String file, String... rows) throws Exception {
        Path path = Paths.get(DATA_PATH + file);
        Files.createDirectories(path.getParent());
        Files.write(path, String.join("\n", rows).getBytes());
    }

    /**
     * Checks up to 100 times, sleeping 100 ms between checks (about 10 seconds), then asserts once
     * more, so a timeout fails the test.
     */
    private static void awaitTrue(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i ++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void replaysTheFilesOntoTheBooks() throws Exception {
        // A second ago, so that every row is due at once.
        String time = new SimpleDateFormat("HHmmssSSS").format(new Date(System.currentTimeMillis() - 1000));
        // Three sell orders and one buy; the third sell has 1 where the others have 0.
        write("order/900002.txt",
                "0\t0\t0\t1\t900002\t10.20\t100\t0\tS\t" + time,
                "0\t0\t0\t2\t900002\t10.10\t200\t0\tS\t" + time,
                "0\t0\t0\t3\t900002\t9.90\t100\t1\tS\t" + time,
                "0\t0\t0\t4\t900002\t10.00\t300\t0\tB\t" + time);
        // The second trade is later than the last order.
        String later = new SimpleDateFormat("HHmmssSSS").format(new Date(System.currentTimeMillis() - 500));
        // Each trade row names buy order 4 and one sell order, 1 then 2, with volumes 100 and 50.
        write("trade/900002.txt", "0\t0\t0\t0\t4\t1\t900002\t10.20\t100\t0\t0\t" + time,
                "0\t0\t0\t0\t4\t2\t900002\t10.10\t50\t0\t0\t" + later);
        // try-with-resources closes the connection once the stock list has been restored.
        try (Jedis jedis = new Jedis("127.0.0.1", 6379)) {
            String stockInfo = jedis.get("stockInfo");
            // The key holds only 900002 while start() is called. The old value is restored in the
            // finally, or the key is deleted if it had none.
            jedis.set("stockInfo", "[{\"sc\":\"900002\"}]");
            try {
                extractDataTask.start();
            } finally {
                if (null == stockInfo) {
                    jedis.del("stockInfo");
                } else {
                    jedis.set("stockInfo", stockInfo);
                }
            }
        }

        // The first trade fills sell order 1, which leaves the book, and takes 100 off buy order 4;
        // the second takes 50 more off it and off sell order 2. The row whose column 7 is not "0"
        // is skipped.
        awaitTrue(() -> null != DataProcessTask.buyMap.get("900002")
                && DataProcessTask.buyMap.get("900002").getJSONObject(0).getIntValue("v") == 150);
        // fillOrder changes the sell book before the buy book for each trade. So once buy order 4
        // reads 150 (300 − 100 − 50), both trades have been applied to the sells. Order 1 is gone
        // (100 − 100 = 0) and order 2 holds 200 − 50 = 150.
        JSONArray sells = DataProcessTask.sellMap.get("900002");
        assertEquals(1, sells.size());
        JSONObject sell = sells.getJSONObject(0);
        assertEquals(2, sell.getIntValue("id"));
        assertEquals("900002", sell.getString("c"));
        assertEquals(new BigDecimal("10.10"), sell.getBigDecimal("p"));
        assertEquals(150, sell.getIntValue("v"));
        // getLong gives null when the key is absent, so this only checks that the replayed order
        // carries a time.
        assertNotNull(sell.getLong("t"));
    }

    /**
     * Returns the mocked remote so the test can check what sendText received. Because onOpen
     * registers the socket under the given id, the broadcast threads see it. A null message leaves
     * the default UserStatus, whose stockList is null.
     */
    private RemoteEndpoint.Basic open(String id, String message) {
        Session session = mock(Session.class);
        RemoteEndpoint.Basic remote = mock(RemoteEndpoint.Basic.class);
        when(session.getId()).thenReturn(id);
        when(session.getBasicRemote()).thenReturn(remote);
        WebSocket socket = new WebSocket();
        socket.onOpen(session);
        if (null != message) {
            socket.onMessage(message);
        }
        sockets.add(socket);
        return remote;
    }

    /**
     * Builds one dataQueue entry for stock 900003. key is "id" for an order and "sid" for a trade,
     * whose "bid" is added by the caller.
     */
    private static JSONObject entry(String type, String key, int id, String price, int volume) {
        JSONObject entry = JSON.parseObject("{\"c\":\"900003\",\"t\":0}");
        entry.put("type", type);
        entry.put(key, id);
        entry.put("p", new BigDecimal(price));
        entry.put("v", new BigDecimal(volume));
        return entry;
    }

    @Test
    public void pushesBooksAndDetailsToSubscribersOnly() throws Exception {
        RemoteEndpoint.Basic subscriber = open("subscriber", "{\"stockList\":[\"900003\"]}");
        RemoteEndpoint.Basic otherStock = open("other-stock", "{\"stockList\":[\"900004\"]}");
        RemoteEndpoint.Basic noList = open("no-list", null);

        // Sells at 10.20 ×100, 10.10 ×200 and 10.10 ×300; buys at 10.00 ×300 and 10.05 ×100. The
        // trade then takes 100 from sell 2 and from buy 5.
        ExtractDataTask.dataQueue.put(entry("S", "id", 1, "10.20", 100));
        ExtractDataTask.dataQueue.put(entry("S", "id", 2, "10.10", 200));
        ExtractDataTask.dataQueue.put(entry("S", "id", 3, "10.10", 300));
        ExtractDataTask.dataQueue.put(entry("B", "id", 4, "10.00", 300));
        ExtractDataTask.dataQueue.put(entry("B", "id", 5, "10.05", 100));
        JSONObject trade = entry("T", "sid", 2, "10.10", 100);
        trade.put("bid", 5);
        ExtractDataTask.dataQueue.put(trade);

        // Sells by price ascending, buys descending, equal prices merged; buy order 5 was filled.
        JSONObject book = JSON.parseObject("{\"sellDetail\":[{\"p\":10.10,\"v\":400},{\"p\":10.20,\"v\":100}],"
                + "\"buyDetail\":[{\"p\":10.00,\"v\":300}]}");
        // Expected book: 10.10 holds 100 + 300 = 400 and 10.20 holds 100. Buy 5 reaches 100 − 100
        // = 0 and leaves, so only 10.00 ×300 remains. Earlier books are pushed too, hence
        // atLeastOnce. Both sides are parsed from text, so their number types compare alike.
        verify(subscriber, timeout(5000).atLeastOnce()).sendText(argThat(text -> book.equals(JSON.parseObject(text))));
        // One detail push is expected per kind, each recognised by its top-level key.
        for (String key : new String[] {"sell", "buy", "trade"}) {
            verify(subscriber, timeout(5000).atLeastOnce()).sendText(argThat(text -> JSON.parseObject(text).containsKey(key)));
        }
        // Checked only after the subscriber's pushes arrived. Neither a client subscribed to
        // another stock nor one with no stock list may have received anything.
        verify(otherStock, never()).sendText(any());
        verify(noList, never()).sendText(any());
    }
}
