/*
 * Limits how many web-socket operations run at once. New operations go into a pending queue, and
 * dispatchNewOperationIfAble moves them into a RequestQueueMap of running requests and starts them
 * through the callback while the running count is below maxTotalConcurrentRequests. The dispatcher
 * subscribes to each operation it starts; when the messaging bus reports that operation as sent,
 * its slot is freed and more pending work is started. cancelOperation frees a slot the same way.
 */
package com.zenrolia.mediktor.lib.data.external.requestQueue;

import com.zenrolia.mediktor.lib.model.support.WebSocketOperation;

import rfmessagingbus.controller.RFMessage;
import rfmessagingbus.controller.RFMessageNotifyParams;
import rfmessagingbus.controller.RFMessageReceiver;
import rfmessagingbus.controller.RFMessageSubscriptionParams;
import rfmessagingbus.controller.RFThreadExecutionMode;

public class WebServiceRequestQueueDispatcher implements RFMessageReceiver {

    /**
     * Starts the actual request, both for operations dispatched from the pending queue and for
     * repeats of a hash that is already running.
     */
    protected WebServiceRequestQueueHandlerCallback callback;
    protected RequestQueueMap currentRequests;
    protected RequestQueuePendingDispatcher pendingRequests;
    /**
     * With a limit of 2, three operations added in a row start the first two and keep the third
     * pending until one of them is sent or cancelled.
     */
    protected int maxTotalConcurrentRequests;

    public interface WebServiceRequestQueueHandlerCallback {
        void startWebsocketRequest(WebSocketOperation operation);
    }

    public WebServiceRequestQueueDispatcher(WebServiceRequestQueueHandlerCallback callback, int maxTotalConcurrentRequests) {
        this.callback = callback;
        this.maxTotalConcurrentRequests = maxTotalConcurrentRequests;
        currentRequests = new RequestQueueMap();
        pendingRequests = new RequestQueuePendingDispatcher();
    }

    public void addNewOperationToQueue(WebSocketOperation op) {
        // An operation whose hash is already running is started at once, without taking a slot and
        // without entering the pending queue.
        if (currentRequests.hasRequest(op.getRequestHash())) {
            callback.startWebsocketRequest(op);
        } else {
            pendingRequests.addOperationToQueue(op);
            dispatchNewOperationIfAble();
        }

    }

    public void cancelOperation(String requestHash) {
        currentRequests.removeRequest(requestHash);
        // Removing from both structures covers an operation that is already running as well as one
        // that is still waiting.
        pendingRequests.removeOperationFromQueue(requestHash);
        // The freed slot goes to the next waiting operation
        dispatchNewOperationIfAble();
    }

    /**
     * Synchronized so two callers cannot both see the same free slot and overfill it. The loop
     * ends when the running count reaches the limit or the pending queue returns null.
     */
    protected synchronized void dispatchNewOperationIfAble() {
        WebSocketOperation op;
        while (currentRequests.getRequestsCount() < maxTotalConcurrentRequests && (op = pendingRequests.getNextOperation()) != null) {
            // Subscribing before starting lets the sent notification reach processMessage even if
            // it arrives as soon as the request starts.
            op.addSubscriber(this);
            currentRequests.addRequest(op.getMethod(), op.getRequestHash());
            callback.startWebsocketRequest(op);
        }
    }

    // once an operation has been sent, frees its slot, dispatches pending ones and unsubscribes
    @Override
    public void processMessage(RFMessageNotifyParams subscribeParams, RFMessage message) {
        // Only an operation marked as sent counts as finished; any other message leaves its slot
        // taken.
        if (message instanceof WebSocketOperation && ((WebSocketOperation) message).isSent()) {
            currentRequests.removeRequest(((WebSocketOperation) message).getRequestHash());
            dispatchNewOperationIfAble();
            message.removeSubscriber(this);
        }
    }

    // indica el valor de ThreadExecutionMode que se especificará de forma implícita en las subscripciones
    @Override
    public RFMessageSubscriptionParams getDefaultSubscriptionParams() {
        return new RFMessageSubscriptionParams(RFThreadExecutionMode.BACKGROUND_BLOCKING);
    }

    /**
     * Fixed priority reported to the messaging bus for this receiver.
     */
    @Override
    public int getPriority() {
        return 101;
    }

    // indicates if the RFMessageReceiver is active
    @Override
    public boolean isActive() {
        return true;
    }

    /**
     * Progress updates are ignored; only completion in processMessage frees a slot.
     */
    @Override
    public void processMessageProgress(RFMessageNotifyParams subscribeParams, RFMessage message) {
    }
}
