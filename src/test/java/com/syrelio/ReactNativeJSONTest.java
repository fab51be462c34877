/*
 * Checks ReactNativeJSON's conversion between org.json objects and React Native bridge maps in
 * both directions. One test sends a nested object through convertJsonToMap and back through
 * convertMapToJson, checking each value's type on the way. The other checks that nulls survive,
 * both as map values and inside arrays.
 */
package com.syrelio;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReactNativeJSONTest {

    @Test
    public void jsonToBridgeAndBackKeepsEveryTypeAndNestingWithNumbersAsDoubles() throws Exception {
        JSONObject json = new JSONObject(
                "{\"i\":5,\"d\":1.5,\"b\":true,\"s\":\"x\",\"m\":{\"a\":[7,2.5,false,\"y\",{\"z\":\"w\"},[true]]}}");

        // The bridge has a single number type, so the integer 5 is read as the double 5.0.
        ReadableMap map = ReactNativeJSON.convertJsonToMap(json);
        assertEquals(ReadableType.Number, map.getType("i"));
        assertEquals(5.0, map.getDouble("i"), 0);
        assertEquals(ReadableType.Boolean, map.getType("b"));
        assertEquals("x", map.getString("s"));
        assertEquals(ReadableType.Array, map.getMap("m").getType("a"));
        // Index 4 of the inner array is a map, so the nesting reaches a map inside an array inside
        // a map.
        assertEquals("w", map.getMap("m").getArray("a").getMap(4).getString("z"));

        JSONObject back = ReactNativeJSON.convertMapToJson(map);
        // Numbers come back as Double, so 5 returns as 5.0. Comparing with the int 5 would fail,
        // since an Integer never equals a Double.
        assertEquals(5.0, back.get("i"));
        assertEquals(1.5, back.get("d"));
        assertEquals(true, back.get("b"));
        assertEquals("x", back.get("s"));
        JSONArray a = back.getJSONObject("m").getJSONArray("a");
        assertEquals(7.0, a.get(0));
        assertEquals(2.5, a.get(1));
        assertEquals(false, a.get(2));
        assertEquals("y", a.get(3));
        assertEquals("w", a.getJSONObject(4).get("z"));
        // Index 5 is an array nested in the array, and its boolean survives the round trip.
        assertEquals(true, a.getJSONArray(5).get(0));
    }

    @Test
    public void nullsStayNullBothWays() throws Exception {
        ReadableMap map = ReactNativeJSON.convertJsonToMap(new JSONObject("{\"n\":null,\"a\":[1,null,2]}"));
        // A JSON null becomes a Null-typed entry, not a missing key.
        assertEquals(ReadableType.Null, map.getType("n"));
        assertEquals(ReadableType.Null, map.getArray("a").getType(1));

        JSONObject json = ReactNativeJSON.convertMapToJson(map);
        assertEquals(JSONObject.NULL, json.get("n"));
        // The array keeps its length of 3, so the null in the middle is not dropped and 2 stays at
        // index 2.
        assertEquals(3, json.getJSONArray("a").length());
        // The null comes back as JSONObject.NULL, the value org.json uses for null.
        assertEquals(JSONObject.NULL, json.getJSONArray("a").get(1));
        assertEquals(2.0, json.getJSONArray("a").get(2));
    }
}
