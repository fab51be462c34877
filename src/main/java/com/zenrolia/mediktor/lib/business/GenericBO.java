package com.zenrolia.mediktor.lib.business;

import com.zenrolia.mediktor.lib.utils.MediktorCallback;

import rfmessagingbus.controller.RFMessage;
import rfmessagingbus.controller.RFMessageNotifyParams;

/**
 * Base of the business objects: a bus receiver notified on the main thread. One instance per class,
 * made by MediktorCoreApp.getBO on the main thread.
 */
public class GenericBO extends MediktorCallback {

    @Override
    public void processMessage(RFMessageNotifyParams notifyParams, RFMessage message) {
    }
}
