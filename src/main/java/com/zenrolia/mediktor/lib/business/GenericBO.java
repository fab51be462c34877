package com.zenrolia.mediktor.lib.business;

import rfmessagingbus.controller.RFMessage;
import rfmessagingbus.controller.RFMessageNotifyParams;
import rfmessagingbus.controller.RFMessageReceiver;
import rfmessagingbus.controller.RFMessageSubscriptionParams;
import rfmessagingbus.controller.RFThreadExecutionMode;

/**
 * Base of the business objects: a bus receiver notified on the main thread. One instance per class,
 * made by MediktorCoreApp.getBO on the main thread.
 */
public class GenericBO implements RFMessageReceiver {

    public GenericBO() {
    }

    @Override
    public void processMessage(RFMessageNotifyParams notifyParams, RFMessage message) {
    }

    @Override
    public RFMessageSubscriptionParams getDefaultSubscriptionParams() {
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
    public void processMessageProgress(RFMessageNotifyParams notifyParams, RFMessage message) {
    }
}
