package com.dranolor.smas.websocket;

import java.util.List;

/**
 * What one WebSocket client asked for: the stock numbers it subscribed to.
 */
public class UserStatus {

    private List<String> stockList;

    public List<String> getStockList() {
        return stockList;
    }

    public void setStockList(List<String> stockList) {
        this.stockList = stockList;
    }
}
