package com.ellelor.communication.ins;

/** Receives a device's events: action names what happened, message holds its data as JSON. */
public interface InsCallback {
    void onNotify(String mac, String deviceType, String action, String message);
}
