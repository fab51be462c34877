package com.ellelor.communication.control;

import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.utils.FirmWare;

import java.util.Arrays;
import java.util.List;

/** Pushes a firmware to one device over its link: the header, then each chunk followed by its CRC. */
public class UpDeviceControl {

    private final BaseComm comm;
    private final String mac;
    private List<Byte> information;
    private FirmWare firmWare;
    private List<byte[]> data;

    public UpDeviceControl(BaseComm comm, String mac) {
        this.comm = comm;
        this.mac = mac;
    }

    /** Takes the link over: the device's data no longer goes to its reading protocol. */
    public void borrowComm() {
        comm.removeCommContinueNotify(mac);
    }

    public void setInformation(List<Byte> information) {
        this.information = information;
    }

    /** data = the firmware's chunks, whose CRCs firmWare holds in the same order. */
    public void setData(FirmWare firmWare, List<byte[]> data) {
        this.firmWare = firmWare;
        this.data = data;
    }

    public void startUpgrade() {
        byte[] header = new byte[information.size()];
        for (int i = 0; i < header.length; i++) {
            header[i] = information.get(i);
        }
        comm.sendData(mac, header);
        List<byte[]> crcs = firmWare.getCrcList();
        for (int i = 0; i < data.size(); i++) {
            byte[] chunk = data.get(i);
            byte[] packet = Arrays.copyOf(chunk, chunk.length + 2);
            packet[chunk.length] = crcs.get(i)[0];
            packet[chunk.length + 1] = crcs.get(i)[1];
            comm.sendData(mac, packet);
        }
    }
}
