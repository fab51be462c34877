/*
 * Starting an upgrade records the device's type and link by mac and then starts a CloudUpgradeTask
 * thread that is given this manager. The package-private methods let code in this package check
 * that an upgrade is still active, read the firmware chunks CloudCommunication last fetched, get
 * an UpDeviceControl for the device, and end the upgrade. firmWare is static, so every manager
 * shares it, and a mode-1 cloud download overwrites it.
 */
package com.ellelor.communication.manager;

import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.cloud.CloudCommunication;
import com.ellelor.communication.control.UpDeviceControl;
import com.ellelor.communication.ins.InsCallback;
import com.ellelor.communication.utils.FirmWare;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/** Upgrades devices with firmware from the cloud, reporting errors and progress to notifyCallback. */
public class iHealthDevicesUpgradeManager {

    /** Upgrade info of the firmware last fetched from the cloud. */
    private static final FirmWare firmWare = new FirmWare();

    /**
     * Set once by the constructor and never changed in this class; package-private so code in this
     * package can read them.
     */
    String accessToken;
    String productNum;
    String productModel;
    String userName;
    JSONObject upgradeMessage;
    InsCallback notifyCallback;
    CloudCommunication cloudCommunication;
    UpDeviceControl upDeviceControl;

    /** Device type and link of each device being upgraded, by mac. */
    private final Map<String, String> upgrades = new ConcurrentHashMap<>();
    /**
     * Holds only macs that startCloudUpgrade received with a non-null comm; an entry leaves
     * together with its upgrade in destoryDeviceUpgrade.
     */
    private final Map<String, BaseComm> comms = new ConcurrentHashMap<>();

    public iHealthDevicesUpgradeManager(InsCallback notifyCallback, CloudCommunication.Transport cloud,
                                        String userName, String accessToken, String productNum, String productModel) {
        this.notifyCallback = notifyCallback;
        this.cloudCommunication = new CloudCommunication(cloud);
        this.userName = userName;
        this.accessToken = accessToken;
        this.productNum = productNum;
        this.productModel = productModel;
    }

    /** Starts upgrading the device mac (of type) linked through comm (null if not linked). */
    public Thread startCloudUpgrade(BaseComm comm, String mac, String type) {
        // ConcurrentHashMap rejects nulls, so a null mac or type throws NullPointerException here,
        // before any thread starts.
        upgrades.put(mac, type);
        if (comm != null) {
            comms.put(mac, comm);
        }
        // The task is started before it is returned, so the caller always gets a running thread.
        CloudUpgradeTask task = new CloudUpgradeTask(this, mac, type);
        task.start();
        return task;
    }

    boolean isUpgradeState(String mac, String type) {
        // False when mac has no upgrade, because get returns null, or when its upgrade has another
        // type.
        return type.equals(upgrades.get(mac));
    }

    boolean destoryDeviceUpgrade(String mac, String type) {
        // The two-argument remove drops the entry only if mac maps to exactly this type. A call
        // with the wrong type returns false and leaves both the upgrade and its link in place.
        if (!upgrades.remove(mac, type)) {
            return false;
        }
        comms.remove(mac);
        return true;
    }

    List<byte[]> getFirmwareData() {
        return cloudCommunication.getFirmwareData();
    }

    UpDeviceControl getUpDeviceControl(String mac, String type) {
        BaseComm comm = comms.get(mac);
        // Null unless a link was recorded and an upgrade of this type is active; each call builds
        // a new control over that link.
        return comm != null && isUpgradeState(mac, type) ? new UpDeviceControl(comm, mac) : null;
    }

    public static FirmWare getFirmWare() {
        return firmWare;
    }
}
