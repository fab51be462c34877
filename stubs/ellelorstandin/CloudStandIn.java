/*
 * Stand-in for the device maker's firmware cloud (a remote server that can't be had): answers
 * CloudCommunication's requests from a tiny firmware generated here, for one product only.
 */
package ellelorstandin;

import com.ellelor.communication.cloud.CloudCommunication;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudStandIn implements CloudCommunication.Transport {

    public static final String PRODUCT_NUM = "TM-01";
    public static final String PRODUCT_MODEL = "TM";
    /** The firmware: 40 bytes, sent in chunks of 16. */
    private static final int SIZE = 40, CHUNK = 16;

    @Override
    public String post(String body) throws IOException {
        try {
            JSONObject request = new JSONObject(body);
            JSONObject reply = new JSONObject();
            if (!PRODUCT_NUM.equals(request.getString("ProductNum"))
                    || !PRODUCT_MODEL.equals(request.getString("ProductModel"))) {
                return reply.put("Error", "unknown product").toString();
            }
            if (request.getInt("Mode") == 1) {
                // 3 blocks, version 1.2.0, 40 bytes in one part
                return reply.put("BlockNumber", "0003").put("Version", "010200").put("TotalLength", "000028")
                        .put("Versions", new JSONArray().put("010200"))
                        .put("Lengths", new JSONArray().put("000028")).toString();
            }
            JSONArray chunks = new JSONArray();
            int end = Math.min(SIZE, request.getInt("From") + request.getInt("Max"));
            for (int i = request.getInt("From"); i < end; i += CHUNK) {
                StringBuilder hex = new StringBuilder();
                for (int b = i; b < Math.min(end, i + CHUNK); b++) {
                    hex.append(String.format("%02x", (b * 7) & 0xFF));
                }
                chunks.put(hex.toString());
            }
            return reply.put("Chunks", chunks).toString();
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
