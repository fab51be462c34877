/*
 * Checks that battery data a BtmInsSet receives from its own device is reported once through its
 * listener, and that data from another address is not. The listener turns each event into a "mac
 * name action json" string, so the expected list shows both the routing and the payload.
 */
package com.ellelor.communication.ins;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ellelorstandin.BleLinkStandIn;

@RunWith(RobolectricTestRunner.class)
public class BtmInsSetTest {

    @Test
    public void batteryReadingFromTheDeviceIsReported() {
        List<String> events = new ArrayList<>();
        BleLinkStandIn link = new BleLinkStandIn();
        new BtmInsSet(null, link, "A4C138000002", "A4C138000002", "TM-Home",
                (mac, name, action, json) -> events.add(mac + " " + name + " " + action + " " + json), null);

        // the battery branch expects the (blanked) empty UUID string
        link.dataReceived("A4C138000002", "", new byte[]{87});
        // This address differs in its last digit from the one the BtmInsSet was built for, so this
        // reading must not add an event.
        link.dataReceived("A4C138000003", "", new byte[]{50});

        // The byte 87 comes out as the battery value 87. A single entry shows the second reading
        // was ignored.
        assertEquals(Collections.singletonList("A4C138000002 TM-Home battery_btm {\"battery\":87}"), events);
    }
}
