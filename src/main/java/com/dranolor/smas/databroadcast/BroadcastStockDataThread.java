/*
 * Pushes order book snapshots to WebSocket clients. The loop takes a stock number from
 * DataProcessTask.stockUnsentQueue and builds the sell and buy arrays for that stock from sellMap
 * and buyMap. It sorts the sell array ascending and the buy array descending. It then sends both
 * to every open session whose user stock list holds that number, and pauses 20 ms between stocks.
 */
package com.dranolor.smas.databroadcast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dranolor.smas.dataprocess.DataProcessTask;
import com.dranolor.smas.utils.JsonUtil;
import com.dranolor.smas.websocket.WebSocket;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 股票数据推送线程
 */
@Component
public class BroadcastStockDataThread extends Thread{

    private static Logger logger = LoggerFactory.getLogger(BroadcastStockDataThread.class);

    @Override
    public void run() {
        String currentStockNo;
        while (true) {
            try {
                // take blocks until a stock number is queued, so the thread stays idle while
                // nothing is pending.
                currentStockNo = DataProcessTask.stockUnsentQueue.take();
                broadCastStockData(currentStockNo);
                // The 20 ms pause after each stock caps this thread at about 50 broadcasts a
                // second, plus the time the sends take.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
                logger.error(e.getMessage(), e);
            }
        }
    }

    private synchronized void broadCastStockData(String currentStockNo) {
        // Both arrays are built and sorted once per stock, then the same objects go into the
        // message for every matching session.
        JSONArray sellArray = JsonUtil.combineJSONArray(DataProcessTask.sellMap.get(currentStockNo));
        JSONArray buyArray = JsonUtil.combineJSONArray(DataProcessTask.buyMap.get(currentStockNo));
        JsonUtil.sortJsonArray(sellArray, "asc");
        JsonUtil.sortJsonArray(buyArray, "desc");

        for (String sessionId : WebSocket.webSocketMap.keySet()) {
            WebSocket webSocket = WebSocket.webSocketMap.get(sessionId);
            List<String> stockList = webSocket.getUserStatus().getStockList();
            if (null != stockList) {
                // A stock number that appears twice in a user's list makes that session receive
                // the same message twice.
                for (String stockNo : stockList) {
                    if (stockNo.equals(currentStockNo)) {
                        JSONObject sendObject = new JSONObject();
                        sendObject.put("sellDetail", sellArray);
                        sendObject.put("buyDetail", buyArray);
                        webSocket.sendMessage(sendObject.toString());
                    }
                }
            }
        }
    }

}
