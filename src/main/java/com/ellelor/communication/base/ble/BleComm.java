package com.ellelor.communication.base.ble;

import com.ellelor.communication.base.comm.BaseComm;

import java.util.UUID;

/** A Bluetooth LE link. */
public abstract class BleComm extends BaseComm {

    /**
     * Asks the device at mac for the value of characteristic (of service); the value arrives
     * through dataReceived. Returns false if the request could not be sent.
     */
    public abstract boolean Obtain(String mac, UUID service, UUID characteristic);
}
