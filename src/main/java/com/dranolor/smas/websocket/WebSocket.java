package com.dranolor.smas.websocket;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import javax.websocket.OnClose;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.ServerEndpoint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One client connection at /websocket. The client subscribes by sending
 * {"stockList":["600000","000001"]}.
 */
@ServerEndpoint("/websocket")
public class WebSocket {

    private static Logger logger = LoggerFactory.getLogger(WebSocket.class);

    /**
     * Open sockets by session id, read by the broadcast threads.
     */
    public static ConcurrentHashMap<String, WebSocket> webSocketMap = new ConcurrentHashMap<>();

    private Session session;

    private volatile UserStatus userStatus = new UserStatus();

    @OnOpen
    public void onOpen(Session session) {
        this.session = session;
        webSocketMap.put(session.getId(), this);
    }

    @OnMessage
    public void onMessage(String message) {
        userStatus = JSON.parseObject(message, UserStatus.class);
    }

    @OnClose
    public void onClose() {
        webSocketMap.remove(session.getId());
    }

    /**
     * Sends one text to this client, one send at a time. A failure is logged, not thrown.
     */
    public synchronized void sendMessage(String message) {
        try {
            session.getBasicRemote().sendText(message);
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        }
    }

    public UserStatus getUserStatus() {
        return userStatus;
    }
}
