package com.dranolor.smas.dataprocess;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dranolor.smas.databroadcast.BroadcastStockDataThread;
import com.dranolor.smas.databroadcast.BroadcastStockDetailDataThread;
import com.dranolor.smas.dataextract.ExtractDataTask;
import com.dranolor.smas.utils.Constants;

import java.math.BigDecimal;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Keeps each stock's sell and buy book from ExtractDataTask.dataQueue and hands every change on
 * to the broadcast threads.
 */
@Component
public class DataProcessTask {

    private static Logger logger = LoggerFactory.getLogger(DataProcessTask.class);

    /**
     * Open orders per stock number. Other threads read these while the loop changes them, so an
     * array in the maps is never changed: each change puts a new array.
     */
    public static ConcurrentHashMap<String, JSONArray> sellMap = new ConcurrentHashMap<>();

    public static ConcurrentHashMap<String, JSONArray> buyMap = new ConcurrentHashMap<>();

    /**
     * Stock numbers whose book changed, for BroadcastStockDataThread.
     */
    public static LinkedBlockingQueue<String> stockUnsentQueue = new LinkedBlockingQueue<>(Constants.QUEUE_CAPACITY);

    /**
     * Each order and trade, for BroadcastStockDetailDataThread.
     */
    public static LinkedBlockingQueue<JSONObject> stockDetailUnsentQueue = new LinkedBlockingQueue<>(Constants.QUEUE_CAPACITY);

    @Autowired
    private BroadcastStockDataThread broadcastStockDataThread;

    @Autowired
    private BroadcastStockDetailDataThread broadcastStockDetailDataThread;

    @PostConstruct
    public void start() {
        broadcastStockDataThread.setName("broadcast-stock-data");
        broadcastStockDataThread.start();
        broadcastStockDetailDataThread.setName("broadcast-stock-detail-data");
        broadcastStockDetailDataThread.start();
        new Thread(this::processData, "process-data").start();
    }

    /**
     * Loops forever, taking each entry from dataQueue. An interrupt is only logged.
     */
    private void processData() {
        while (true) {
            try {
                JSONObject data = ExtractDataTask.dataQueue.take();
                String stockNo = data.getString("c");
                switch (data.getString("type")) {
                    case "S" :
                        addOrder(sellMap, stockNo, data);
                        break;
                    case "B" :
                        addOrder(buyMap, stockNo, data);
                        break;
                    case "T" :
                        fillOrder(sellMap, stockNo, data.getIntValue("sid"), data.getBigDecimal("v"));
                        fillOrder(buyMap, stockNo, data.getIntValue("bid"), data.getBigDecimal("v"));
                        break;
                }
                stockUnsentQueue.put(stockNo);
                stockDetailUnsentQueue.put(data);
            } catch (InterruptedException e) {
                e.printStackTrace();
                logger.error(e.getMessage(), e);
            }
        }
    }

    private void addOrder(ConcurrentHashMap<String, JSONArray> map, String stockNo, JSONObject order) {
        JSONArray orders = (JSONArray) map.getOrDefault(stockNo, new JSONArray()).clone();
        orders.add(order);
        map.put(stockNo, orders);
    }

    /**
     * Takes the traded volume off the order with this id. An order whose volume reaches 0 leaves
     * the book.
     */
    private void fillOrder(ConcurrentHashMap<String, JSONArray> map, String stockNo, int id, BigDecimal volume) {
        JSONArray orders = new JSONArray();
        for (Object item : map.getOrDefault(stockNo, new JSONArray())) {
            JSONObject order = (JSONObject) item;
            if (order.getIntValue("id") == id) {
                BigDecimal left = order.getBigDecimal("v").subtract(volume);
                if (left.signum() <= 0) {
                    continue;
                }
                order = (JSONObject) order.clone();
                order.put("v", left);
            }
            orders.add(order);
        }
        map.put(stockNo, orders);
    }
}
