/*
 * Stand-in for the SDK's message bus library (rfmessagingbus), which no registry serves: a small working
 * replacement written from its callers.
 */
package rfmessagingbus.controller;

public class RFMessageSubscriptionParams {
    private final RFThreadExecutionMode threadExecutionMode;

    public RFMessageSubscriptionParams(RFThreadExecutionMode threadExecutionMode) {
        this.threadExecutionMode = threadExecutionMode;
    }

    public RFThreadExecutionMode getThreadExecutionMode() {
        return threadExecutionMode;
    }
}
