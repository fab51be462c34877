/*
 * Fills in every RFMessageReceiver method except processMessage with fixed answers: priority 0,
 * always active, and progress notifications ignored.
 */
package com.zenrolia.mediktor.lib.utils;

import rfmessagingbus.controller.RFMessage;
import rfmessagingbus.controller.RFMessageNotifyParams;
import rfmessagingbus.controller.RFMessageReceiver;
import rfmessagingbus.controller.RFMessageSubscriptionParams;
import rfmessagingbus.controller.RFThreadExecutionMode;

/**
 * A bus receiver run on the main thread; subclasses only write processMessage.
 */
public abstract class MediktorCallback implements RFMessageReceiver {

    @Override
    public RFMessageSubscriptionParams getDefaultSubscriptionParams() {
        // Each call builds fresh params with MAIN_THREAD mode, so a subclass's processMessage can
        // touch views directly.
        return new RFMessageSubscriptionParams(RFThreadExecutionMode.MAIN_THREAD);
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public void processMessageProgress(RFMessageNotifyParams params, RFMessage message) {
    }
}
