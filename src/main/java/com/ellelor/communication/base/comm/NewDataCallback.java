package com.ellelor.communication.base.comm;

/** Receives the data a device sends. */
public interface NewDataCallback {
    void haveNewData(int dataType, int value, byte[] data);

    /** data of the characteristic whose UUID string is uuid. */
    void haveNewDataUuid(String uuid, byte[] data);
}
