/*
 * Stand-in for the SDK's message bus library (rfmessagingbus), which no registry serves: a small working
 * replacement written from its callers.
 */
package rfmessagingbus.controller;

public interface RFMessageReceiver {
    void processMessage(RFMessageNotifyParams subscribeParams, RFMessage message);

    /** The thread mode applied to this receiver's subscriptions. */
    RFMessageSubscriptionParams getDefaultSubscriptionParams();

    /** Receivers with a higher priority are notified first. */
    int getPriority();

    /** Inactive receivers are skipped. */
    boolean isActive();

    void processMessageProgress(RFMessageNotifyParams subscribeParams, RFMessage message);
}
