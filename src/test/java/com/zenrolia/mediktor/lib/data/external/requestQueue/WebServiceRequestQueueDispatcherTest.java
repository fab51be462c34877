/*
 * Tests of WebServiceRequestQueueDispatcher with at most 2 operations running. Its start callback
 * records each started operation's hash, so started shows the order in which operations ran. An
 * operation gives up its slot when it is cancelled or when it notifies its subscribers after being
 * marked sent; the next waiting operation then starts. The second test covers how RequestQueueMap
 * counts hashes across methods.
 */
package com.zenrolia.mediktor.lib.data.external.requestQueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenrolia.mediktor.lib.model.support.WebSocketOperation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebServiceRequestQueueDispatcherTest {

    private final List<String> started = new ArrayList<>();
    private final WebServiceRequestQueueDispatcher dispatcher = new WebServiceRequestQueueDispatcher(op -> started.add(op.getRequestHash()), 2);

    private static WebSocketOperation op(String hash) {
        return new WebSocketOperation("m", hash, "{}", null);
    }

    /**
     * Marks the operation as sent and then notifies; without setSent(true), notifying does not
     * free the slot.
     */
    private static void send(WebSocketOperation op) {
        op.setSent(true);
        op.notifySubscribers();
    }

    /** At most N in flight, the rest wait in order; a sent operation frees its slot; cancel. */
    @Test
    public void requestQueue() {
        WebSocketOperation a = op("a");
        WebSocketOperation b = op("b");
        dispatcher.addNewOperationToQueue(a);
        dispatcher.addNewOperationToQueue(b);
        dispatcher.addNewOperationToQueue(op("c"));
        dispatcher.addNewOperationToQueue(op("d"));
        assertEquals(Arrays.asList("a", "b"), started);

        // Notifying without sent leaves both slots taken, so c still waits.
        b.notifySubscribers();
        assertEquals(2, started.size());
        send(b);
        assertEquals(Arrays.asList("a", "b", "c"), started);

        // Cancelling the waiting d removes it, so when a frees its slot nothing else starts and
        // the count stays at 3.
        dispatcher.cancelOperation("d");
        send(a);
        assertEquals(3, started.size());
        // The hash c can be queued again after its first run ended; it starts at once, leaving one
        // request running.
        dispatcher.addNewOperationToQueue(op("c"));
        assertEquals(Arrays.asList("a", "b", "c", "c"), started);
        assertEquals(1, dispatcher.currentRequests.getRequestsCount());
        // cancelling a running operation starts the next waiting one
        dispatcher.addNewOperationToQueue(op("e"));
        dispatcher.addNewOperationToQueue(op("f"));
        // With c and e running and f waiting, cancelling c lets f start.
        dispatcher.cancelOperation("c");
        assertEquals(Arrays.asList("a", "b", "c", "c", "e", "f"), started);
    }

    /** A hash counts once across methods; an emptied method drops out. */
    @Test
    public void requestQueueMapCountsEachHashOnce() {
        // A hash counts once even when added twice or under two methods; removing it clears it
        // from every method, and a method left empty counts 0.
        RequestQueueMap map = new RequestQueueMap();
        map.addRequest("login", "h1");
        map.addRequest("login", "h1");
        map.addRequest("messages", "h1");
        map.addRequest("messages", "h2");
        assertEquals(2, map.getRequestsCount());
        assertEquals(1, map.getRequestsCount("login"));
        map.removeRequest("h1");
        assertFalse(map.hasRequest("h1"));
        assertTrue(map.hasRequest("h2"));
        assertEquals(0, map.getRequestsCount("login"));
        assertEquals(1, map.getRequestsCount());
    }
}
