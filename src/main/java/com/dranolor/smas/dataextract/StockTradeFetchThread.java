/*
 * Replays one stock's trade file behind its order file. It keeps tab-separated lines with at least
 * 12 fields, "0" in fields 9 and 10, and a field 11 time that does not start with "20". Each trade
 * waits until both the clock and the published order time reach it. pushTradeData then polls
 * DataProcessTask's sellMap and buyMap until it finds the sell order whose id is field 5 and the
 * buy order whose id is field 4. Only then does it queue a JSON trade of type "T" on
 * ExtractDataTask.dataQueue.
 */
package com.dranolor.smas.dataextract;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dranolor.smas.dataprocess.DataProcessTask;
import com.dranolor.smas.utils.DateUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class StockTradeFetchThread extends Thread {

    private static Logger logger = LoggerFactory.getLogger(StockTradeFetchThread.class);

    private String stockNo;

    private StockDataFetch stockDataFetch;

    public StockTradeFetchThread() {
    }

    public StockTradeFetchThread(String stockNo, StockDataFetch stockDataFetch) {
        this.stockNo = stockNo;
        this.stockDataFetch = stockDataFetch;
    }

    @Override
    public void run() {
        String fileName = "/root/apache-tomcat-8.5.24/data/trade/" + stockNo + ".txt";
        try (Stream<String> stream = Files.lines(Paths.get(fileName))) {
            stream.forEach(line -> {
                try {
                    String[] items = line.split("\t");
                    // A line failing any test is skipped silently: short lines, a non-"0" field 9
                    // or 10, or a time starting with "20".
                    if (items.length >= 12 && "0".equals(items[9].trim()) && "0".equals(items[10].trim()) && !items[11].trim().startsWith("20")) {
                        if (items[11].trim().length() < 9) {
                            items[11] = "0" + items[11].trim();
                        }

                        Long thisTime = Long.parseLong(items[11].trim());
                        // A trade waits, in 20 ms steps, until the clock reaches its time and the
                        // order reader has released orders at least that far, or read its whole
                        // file. This keeps trades from running ahead of their orders.
                        while (true) {
                            // A trade at 93000500 with published order time 93000400 keeps
                            // waiting. It passes once an order at 93000500 or later is released,
                            // or once the order reader sets Long.MAX_VALUE at end of file. A null
                            // time blocks every trade.
                            if (thisTime <= DateUtil.getcurrentTime() && null != stockDataFetch.getCurrentOrderTime() && thisTime <= stockDataFetch.getCurrentOrderTime()) {
                                pushTradeData(items, thisTime);
                                break;
                            }
                            Thread.sleep(20);
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    logger.error(e.getMessage(), e);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    logger.error(e.getMessage(), e);
                    Thread.currentThread().interrupt();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
        }
    }

    private synchronized void pushTradeData(String[] items, Long time) throws InterruptedException {
        JSONObject sell = null, buy = null;

        // Polls every 100 ms, with no limit on the number of passes, until both orders of the
        // trade are found.
        while (true) {
            // The maps are keyed by the stock code in the trade's field 6, not by this reader's
            // stockNo.
            JSONArray sellArray = DataProcessTask.sellMap.get(items[6].trim());
            // A side once found is kept, so later passes search only for the side still missing.
            if (null != sellArray && null == sell) {
                for (int i = 0; i < sellArray.size(); i ++) {
                    // Compares with the "id" the order reader stored from its field 3; the sell
                    // side uses the trade's field 5.
                    if (sellArray.getJSONObject(i).getIntValue("id") == Integer.parseInt(items[5].trim())) {
                        sell = sellArray.getJSONObject(i);
                        break;
                    }
                }
            }

            JSONArray buyArray = DataProcessTask.buyMap.get(items[6].trim());
            if (null != buyArray && null == buy) {
                for (int i = 0; i < buyArray.size(); i ++) {
                    // The buy side is matched through the trade's field 4.
                    if (buyArray.getJSONObject(i).getIntValue("id") == Integer.parseInt(items[4].trim())) {
                        buy = buyArray.getJSONObject(i);
                        break;
                    }
                }
            }

            // The trade carries price from field 7, volume from field 8, and the matched order ids
            // as "bid" and "sid".
            if (null != sell && null != buy) {
                try {
                    JSONObject trade = new JSONObject();
                    trade.put("c", items[6].trim());
                    trade.put("p", new BigDecimal(items[7].trim()));
                    trade.put("t", DateUtil.getWholeLongTimeWithSeconds(time));
                    trade.put("v", new BigDecimal(items[8].trim()));
                    trade.put("bid", Integer.parseInt(items[4].trim()));
                    trade.put("sid", Integer.parseInt(items[5].trim()));
                    trade.put("type", "T");
                    // put blocks while dataQueue is full, which also holds back later trades of
                    // this stock.
                    ExtractDataTask.dataQueue.put(trade);
                    break;
                } catch (ParseException e) {
                    e.printStackTrace();
                    logger.error(e.getMessage(), e);
                    // A time that fails to parse never will, so the trade is dropped.
                    break;
                }
            }

            // A side is still missing, so it waits 100 ms before looking again.
            Thread.sleep(100);
        }

    }

}
