package com.zenrolia.mediktor.lib.data.external.requestQueue;

import com.zenrolia.mediktor.lib.model.support.WebSocketOperation;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * The operations waiting for a free slot, first in first out.
 */
public class RequestQueuePendingDispatcher {

    private final LinkedList<WebSocketOperation> queue = new LinkedList<>();

    public synchronized void addOperationToQueue(WebSocketOperation op) {
        queue.add(op);
    }

    public synchronized void removeOperationFromQueue(String requestHash) {
        Iterator<WebSocketOperation> it = queue.iterator();
        while (it.hasNext()) {
            if (it.next().getRequestHash().equals(requestHash)) {
                it.remove();
            }
        }
    }

    /** Takes the oldest waiting operation off the queue; null when none waits. */
    public synchronized WebSocketOperation getNextOperation() {
        return queue.poll();
    }
}
