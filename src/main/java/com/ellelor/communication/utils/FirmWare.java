package com.ellelor.communication.utils;

import java.util.ArrayList;
import java.util.List;

/** Upgrade info of a firmware: block count, version, total length, its parts and the chunk CRCs. */
public class FirmWare {

    private byte[] inblocknumber;
    private byte[] softwareVersionNumber;
    private byte[] softwareTotalLenght;
    private List<byte[]> softwareVersionList = new ArrayList<>();
    private List<byte[]> softwareLenList = new ArrayList<>();
    private List<byte[]> crcList = new ArrayList<>();

    /** Replaces the info with that of a new firmware, whose CRCs are still to be added. */
    public void setInfo(byte[] inblocknumber, byte[] softwareVersionNumber, byte[] softwareTotalLenght,
                        List<byte[]> softwareVersionList, List<byte[]> softwareLenList) {
        this.inblocknumber = inblocknumber;
        this.softwareVersionNumber = softwareVersionNumber;
        this.softwareTotalLenght = softwareTotalLenght;
        this.softwareVersionList = softwareVersionList;
        this.softwareLenList = softwareLenList;
        crcList = new ArrayList<>();
    }

    public byte[] getInblocknumber() {
        return inblocknumber;
    }

    public byte[] getSoftwareVersionNumber() {
        return softwareVersionNumber;
    }

    public byte[] getSoftwareTotalLenght() {
        return softwareTotalLenght;
    }

    public List<byte[]> getSoftwareVersionList() {
        return softwareVersionList;
    }

    public List<byte[]> getSoftwareLenList() {
        return softwareLenList;
    }

    /** Appends the CRC of the next chunk (one call per chunk, in chunk order). */
    public void setCrcList(byte[] crc) {
        crcList.add(crc);
    }

    public List<byte[]> getCrcList() {
        return crcList;
    }
}
