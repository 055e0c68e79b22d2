package com.dranolor.smas.dataextract;

import org.springframework.stereotype.Component;

/**
 * State shared by the order and trade readers of one stock. Trades are held back until the order
 * time released so far reaches them, or the order file is done.
 */
@Component
public class StockDataFetch {

    private volatile Long currentOrderTime;

    public void startThread(String stockNo) {
        StockOrderFetchThread orderFetchThread = new StockOrderFetchThread(stockNo, this);
        orderFetchThread.setName("fetch-order-data");
        orderFetchThread.start();

        StockTradeFetchThread tradeFetchThread = new StockTradeFetchThread(stockNo, this);
        tradeFetchThread.setName("fetch-trade-data");
        tradeFetchThread.start();
    }

    /**
     * Synchronized accessors, so both reader threads see the latest released order time.
     */
    public synchronized Long getCurrentOrderTime() {
        return currentOrderTime;
    }

    public synchronized void setCurrentOrderTime(Long currentOrderTime) {
        this.currentOrderTime = currentOrderTime;
    }
}
