/*
 * Tests the cloud firmware upgrade of iHealthDevicesUpgradeManager against a cloud object and a
 * device link that records sent packets. upgrade builds the manager with the given user, token,
 * product number and model, starts the upgrade and waits for it to end. Each test then checks the
 * finished run: the events reported, the packets written, and whether the device is still marked
 * as upgrading.
 */
package com.ellelor.communication.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ellelorstandin.BleLinkStandIn;
import ellelorstandin.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class CloudUpgradeTaskTest {

    private static final String MAC = "A4C138000001", TYPE = "TM", NUM = CloudStandIn.PRODUCT_NUM,
            MODEL = CloudStandIn.PRODUCT_MODEL;

    /**
     * One link is shared by every upgrade call in a test, so link.sent keeps growing across the
     * loop in eachFailureIsReportedAndEndsTheUpgrade.
     */
    private final BleLinkStandIn link = new BleLinkStandIn();
    /** Each event with the number of packets the device had received by then. */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private iHealthDevicesUpgradeManager upgrade(boolean linked, String token, String num, String model,
                                                 String user) throws InterruptedException {
        // Each event string ends with how many packets had been sent when it was reported, which
        // shows the order of reporting and sending.
        iHealthDevicesUpgradeManager manager = new iHealthDevicesUpgradeManager(
                (mac, type, action, json) -> events.add(mac + " " + type + " " + action + " " + json
                        + " " + link.sent.size()),
                new CloudStandIn(), user, token, num, model);
        // join blocks until the upgrade's work has ended, so events and link.sent are complete
        // before any assert. A false linked passes no link at all.
        manager.startCloudUpgrade(linked ? link : null, MAC, TYPE).join();
        return manager;
    }

    @Test
    public void upgradeReportsSizeThenSendsHeaderAndChunksWithCrcs() throws Exception {
        upgrade(true, "token", NUM, MODEL, "ann");

        // The size event carries 0, so the size is reported before the first packet goes out.
        assertEquals(Collections.singletonList(
                MAC + " TM action.device.cloud.firmwiresize {\"firmwaresize\":3} 0"), events);
        // header: blocks, version, total length, then the part's version and length;
        // each chunk ends with its CRC-16/CCITT-FALSE, low byte first
        assertEquals(Arrays.asList(MAC + " 0003010200000028010200000028",
                MAC + " 00070e151c232a31383f464d545b62691938",
                MAC + " 70777e858c939aa1a8afb6bdc4cbd2d9f940",
                MAC + " e0e7eef5fc030a11ce33"), link.sent);
    }

    @Test
    public void eachFailureIsReportedAndEndsTheUpgrade() throws Exception {
        // Each row changes one input of the working call and gives the error code the manager must
        // report for that change.
        String[][] cases = {{"", NUM, MODEL, "ann", "104"}, {"token", null, MODEL, "ann", "102"},
                {"token", NUM, "", "ann", "103"}, {"token", NUM, MODEL, null, "105"},
                {"token", NUM, "other", "ann", "101"}};
        for (String[] c : cases) {
            events.clear();
            iHealthDevicesUpgradeManager manager = upgrade(true, c[0], c[1], c[2], c[3]);

            // A single error event, again with 0 packets sent, shows the failure is found before
            // anything is written.
            assertEquals(Collections.singletonList(
                    MAC + " TM action.device.error {\"device.error\":" + c[4] + "} 0"), events);
            // The failed upgrade must also leave the upgrade state for this device and type.
            assertFalse(manager.isUpgradeState(MAC, TYPE));
        }
        // Checked after the loop. The link is shared and never cleared, so 0 proves none of the
        // five runs sent a packet.
        assertEquals(0, link.sent.size());
    }

    @Test
    public void noDeviceLinkEndsTheUpgradeSilently() throws Exception {
        iHealthDevicesUpgradeManager manager = upgrade(false, "token", NUM, MODEL, "ann");

        // With no link the run ends without any event, not even an error.
        assertEquals(0, events.size());
        assertFalse(manager.isUpgradeState(MAC, TYPE));
    }
}
