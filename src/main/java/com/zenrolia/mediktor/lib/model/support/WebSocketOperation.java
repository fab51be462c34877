package com.zenrolia.mediktor.lib.model.support;

import rfmessagingbus.controller.RFMessage;

/**
 * One queued web-service request: the method path, a hash naming the request, its JSON and the message that
 * receives the reply.
 */
public class WebSocketOperation extends RFMessage {
    private final String method;
    private final String requestHash;
    private final String requestJson;
    private final RFMessage target;
    private boolean sent;

    public WebSocketOperation(String method, String requestHash, String requestJson, RFMessage target) {
        this.method = method;
        this.requestHash = requestHash;
        this.requestJson = requestJson;
        this.target = target;
    }

    public String getMethod() { return method; }
    public String getRequestHash() { return requestHash; }
    public String getRequestJson() { return requestJson; }
    public RFMessage getTarget() { return target; }
    public boolean isSent() { return sent; }
    public void setSent(boolean sent) { this.sent = sent; }
}
