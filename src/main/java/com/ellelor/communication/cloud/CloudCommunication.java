package com.ellelor.communication.cloud;

import com.ellelor.communication.manager.iHealthDevicesUpgradeManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Client of the firmware cloud. Bytes travel as hex strings in JSON. */
public class CloudCommunication {

    /** The line to the cloud: sends a request body, returns the reply body. */
    public interface Transport {
        String post(String body) throws IOException;
    }

    private final Transport transport;
    private List<byte[]> firmwareData = new ArrayList<>();

    public CloudCommunication(Transport transport) {
        this.transport = transport;
    }

    /**
     * mode 1 fetches the product's upgrade info into the manager's FirmWare; mode 0 fetches its
     * firmware image from byte `from`, at most `max` bytes, as chunks (getFirmwareData).
     * Returns false if the request or the reply fails.
     */
    public boolean cloundAMVersionDownload(String userName, String productNum, String productModel,
                                           String accessToken, String osVersion, int mode, int from, int max) {
        try {
            JSONObject request = new JSONObject().put("UserName", userName).put("ProductNum", productNum)
                    .put("ProductModel", productModel).put("AccessToken", accessToken)
                    .put("OSVersion", osVersion).put("Mode", mode).put("From", from).put("Max", max);
            JSONObject reply = new JSONObject(transport.post(request.toString()));
            if (reply.has("Error")) {
                return false;
            }
            if (mode == 1) {
                iHealthDevicesUpgradeManager.getFirmWare().setInfo(bytes(reply.getString("BlockNumber")),
                        bytes(reply.getString("Version")), bytes(reply.getString("TotalLength")),
                        bytesList(reply.getJSONArray("Versions")), bytesList(reply.getJSONArray("Lengths")));
            } else {
                firmwareData = bytesList(reply.getJSONArray("Chunks"));
            }
            return true;
        } catch (IOException | JSONException | NumberFormatException e) {
            return false;
        }
    }

    public List<byte[]> getFirmwareData() {
        return firmwareData;
    }

    private static List<byte[]> bytesList(JSONArray hexList) throws JSONException {
        List<byte[]> list = new ArrayList<>();
        for (int i = 0; i < hexList.length(); i++) {
            list.add(bytes(hexList.getString(i)));
        }
        return list;
    }

    private static byte[] bytes(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }
}
