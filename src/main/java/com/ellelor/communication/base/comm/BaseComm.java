package com.ellelor.communication.base.comm;

import com.ellelor.communication.base.protocol.BleCommContinueProtocol;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A link to devices. Data from a device goes to the protocol registered for its mac; the radio
 * underneath implements sendData and calls dataReceived.
 */
public abstract class BaseComm {

    private final Map<String, BleCommContinueProtocol> protocols = new ConcurrentHashMap<>();

    public void addCommContinueNotify(String mac, BleCommContinueProtocol protocol) {
        protocols.put(mac, protocol);
    }

    public void removeCommContinueNotify(String mac) {
        protocols.remove(mac);
    }

    /** Called when the device at mac sends data of the characteristic uuid. */
    public void dataReceived(String mac, String uuid, byte[] data) {
        BleCommContinueProtocol protocol = protocols.get(mac);
        if (protocol != null) {
            protocol.unPackageDataUuid(uuid, data);
        }
    }

    /** Sends data to the device at mac. */
    public abstract void sendData(String mac, byte[] data);
}
