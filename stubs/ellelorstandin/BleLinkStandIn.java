/*
 * Stand-in for the Bluetooth LE radio and the device at its far end: records what is sent to the
 * device; data from the device is delivered with dataReceived(mac, uuid, data).
 */
package ellelorstandin;

import com.ellelor.communication.base.ble.BleComm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BleLinkStandIn extends BleComm {

    /** Every packet sent, in order, as mac + " " + the bytes. */
    public final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

    /** The stand-in device answers no read requests. */
    @Override
    public boolean Obtain(String mac, UUID service, UUID characteristic) {
        return false;
    }

    @Override
    public void sendData(String mac, byte[] data) {
        StringBuilder bytes = new StringBuilder();
        for (byte b : data) {
            bytes.append(String.format("%02x", b & 0xFF));
        }
        sent.add(mac + " " + bytes);
    }
}
