/*
 * Replays one stock's order file in step with the clock. Each kept line is a tab-separated line
 * with at least 10 fields and "0" in field 7. Its time in field 9 is waited for until
 * DateUtil.getcurrentTime() reaches it. The reader then records that time in the shared
 * StockDataFetch and queues the order as JSON on ExtractDataTask.dataQueue. The recorded time is
 * what lets the same stock's trade reader release trades.
 */
package com.dranolor.smas.dataextract;

import com.alibaba.fastjson.JSONObject;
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
public class StockOrderFetchThread extends Thread {

    private static Logger logger = LoggerFactory.getLogger(StockOrderFetchThread.class);

    private String stockNo;

    /**
     * Shared with the same stock's trade reader; the order times written here decide how far that
     * reader may go.
     */
    private StockDataFetch stockDataFetch;

    /**
     * Leaves stockNo and stockDataFetch unset, while run uses both, so a working reader comes from
     * the two-argument constructor.
     */
    public StockOrderFetchThread() {
    }

    public StockOrderFetchThread(String stockNo, StockDataFetch stockDataFetch) {
        this.stockNo = stockNo;
        this.stockDataFetch = stockDataFetch;
    }

    @Override
    public void run() {
        String fileName = "/root/apache-tomcat-8.5.24/data/order/" + stockNo + ".txt";
        try (Stream<String> stream = Files.lines(Paths.get(fileName))) {
            stream.forEach(line -> {
                try {
                    String[] items = line.split("\t");
                    if (items.length >= 10 && "0".equals(items[7].trim())) {
                        if (items[9].trim().length() < 9) {
                            items[9] = "0" + items[9].trim();
                        }

                        Long thisTime = Long.parseLong(items[9].trim());
                        // The first kept order publishes its time before any waiting, so trades at
                        // or before that time can be released as soon as the clock allows.
                        if (stockDataFetch.getCurrentOrderTime() == null) {
                            stockDataFetch.setCurrentOrderTime(thisTime);
                        }

                        // Polls every 20 ms; the file time and DateUtil.getcurrentTime() are
                        // compared as plain numbers.
                        while (true) {
                            if (thisTime <= DateUtil.getcurrentTime()) {
                                // The time is published before the order is queued. A trade
                                // released in that gap still waits in the trade reader until its
                                // orders appear in the order maps.
                                stockDataFetch.setCurrentOrderTime(thisTime);
                                pushOrderData(items, thisTime);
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
            // Every order is out, so later trades wait only for the clock.
            stockDataFetch.setCurrentOrderTime(Long.MAX_VALUE);
        } catch (IOException e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Maps fields to JSON: stock code from field 4, price field 5, volume field 6, id field 3 and
     * type field 8. The time is widened by DateUtil. The trade reader later matches orders by this
     * "id".
     */
    private void pushOrderData(String[] items, Long time) throws InterruptedException {
        try {
            JSONObject order = new JSONObject();
            order.put("c", items[4].trim());
            order.put("p", new BigDecimal(items[5].trim()));
            order.put("t", DateUtil.getWholeLongTimeWithSeconds(time));
            order.put("v", new BigDecimal(items[6].trim()));
            order.put("id", Integer.parseInt(items[3].trim()));
            order.put("type", items[8].trim());

            // put blocks while dataQueue is full. That also holds back the order time this reader
            // publishes, and with it the same stock's trades.
            ExtractDataTask.dataQueue.put(order);
        } catch (ParseException e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
        }
    }

}
