package com.ellelor.communication.base.protocol;

import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.base.comm.NewDataCallback;

/** Passes each piece of data the device at mac sends on comm to its callback as it comes. */
public class BleCommContinueProtocol {

    private final NewDataCallback callback;

    public BleCommContinueProtocol(BaseComm comm, String mac, NewDataCallback callback) {
        this.callback = callback;
        comm.addCommContinueNotify(mac, this);
    }

    public void unPackageDataUuid(String uuid, byte[] data) {
        callback.haveNewDataUuid(uuid, data);
    }
}
