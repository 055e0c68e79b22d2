/*
 * Relays single trade, sell order and buy order events to WebSocket clients. The loop takes each
 * JSON event from DataProcessTask.stockDetailUnsentQueue. It sends the event to every session
 * whose user stock list contains the event's "c" value. The event is wrapped under "trade", "sell"
 * or "buy" according to its "type" of T, S or B. The thread pauses 20 ms after each event.
 */
package com.dranolor.smas.databroadcast;

import com.alibaba.fastjson.JSONObject;
import com.dranolor.smas.dataprocess.DataProcessTask;
import com.dranolor.smas.websocket.WebSocket;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 股票商业活动数据（成交，委卖，委买）推送线程
 */
@Component
public class BroadcastStockDetailDataThread extends Thread{

    private static Logger logger = LoggerFactory.getLogger(BroadcastStockDetailDataThread.class);

    @Override
    public void run() {
        JSONObject stockDetail;
        while (true) {
            try {
                // take blocks until an event is queued; events go out one at a time in queue
                // order.
                stockDetail = DataProcessTask.stockDetailUnsentQueue.take();
                broadcastStockDetailData(stockDetail);
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
                logger.error(e.getMessage(), e);
            }
        }
    }

    private synchronized void broadcastStockDetailData(JSONObject stockDetail) {
        for (String sessionId : WebSocket.webSocketMap.keySet()) {
            WebSocket webSocket = WebSocket.webSocketMap.get(sessionId);
            List<String> stockList = webSocket.getUserStatus().getStockList();
            if (stockList != null) {
                for (String stockNo : stockList) {
                    // The match uses the event's "c" field, the stock code the extract readers put
                    // into every order and trade.
                    if (stockDetail.getString("c").equals(stockNo)) {
                        JSONObject sendObject = new JSONObject();
                        // A type other than T, S or B puts nothing into sendObject, so the session
                        // receives an empty object "{}".
                        switch (stockDetail.getString("type")) {
                            case "T" :
                                sendObject.put("trade", stockDetail);
                                break;
                            case "S" :
                                sendObject.put("sell", stockDetail);
                                break;
                            case "B" :
                                sendObject.put("buy", stockDetail);
                                break;
                        }
                        webSocket.sendMessage(sendObject.toString());
                    }
                }
            }
        }
    }

}
