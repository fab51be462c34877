/*
 * Runs on its own thread to fetch upgrade data from the cloud for one device, identified by MAC
 * and type, and to hand that data to the device's upgrade control. It first checks the manager's
 * access token, product number, product model and user name, then makes two cloud download calls.
 * Any failure ends an active upgrade for the device and reports a numeric "device.error" through
 * the manager's notify callback. On success it builds an information byte list and one CRC per
 * firmware packet, passes both to the upgrade control, reports the packet count and starts the
 * transfer. All state is shared through fields of the manager object.
 */
package com.ellelor.communication.manager;

import android.util.Log;

import com.ellelor.communication.utils.ByteBufferUtil;
import com.ellelor.communication.utils.CrcCheck;
import com.ellelor.communication.utils.FirmWare;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class CloudUpgradeTask extends Thread {

	private String deviceMac;
	private String deviceType;
	private iHealthDevicesUpgradeManager upgradeManager;

	/**
	 * Only stores its arguments; run executes when the thread is started.
	 */
	CloudUpgradeTask(iHealthDevicesUpgradeManager upgradeManager, String mac, String type) {
		this.upgradeManager = upgradeManager;
		this.deviceMac = mac;
		this.deviceType = type;
	}

	@Override
	public final void run() {
		// 1、获取云上升级设备信息和固件信息
		// 2、把固件信息交给升级控制并开始传输

		String acc = upgradeManager.accessToken;
		String ProductNum = upgradeManager.productNum;
		String ProductModel = upgradeManager.productModel;
		String UserName = upgradeManager.userName;

		// 首先判断acc,productNum,productModel,UserName的合法性
		if (acc == null || acc.isEmpty()) {
			// Teardown is called only when the device is in the upgrade state.
			if (upgradeManager.isUpgradeState(deviceMac, deviceType)) {
				upgradeManager.destoryDeviceUpgrade(deviceMac, deviceType);
			}
			// A fresh JSONObject replaces the manager's shared upgradeMessage, so no key from an
			// earlier notification is carried into this one.
			upgradeManager.upgradeMessage = new JSONObject();
			try {
				upgradeManager.upgradeMessage.put("device.error", 104);

				upgradeManager.notifyCallback.onNotify( deviceMac,  deviceType,
						"action.device.error",
						upgradeManager.upgradeMessage.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return;
		}
		if (ProductNum == null || ProductNum.isEmpty()) {
			Log.i("iHealthDevicesUpgradeManager", "productnum为空");
			if (upgradeManager.isUpgradeState(deviceMac, deviceType)) {
				upgradeManager.destoryDeviceUpgrade(deviceMac, deviceType);

			}
			upgradeManager.upgradeMessage = new JSONObject();
			try {
				upgradeManager.upgradeMessage.put("device.error", 102);

				upgradeManager.notifyCallback.onNotify( deviceMac,  deviceType,
						"action.device.error",
						upgradeManager.upgradeMessage.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return;
		}
		if (ProductModel == null || ProductModel.isEmpty()) {
			Log.i("iHealthDevicesUpgradeManager", "productmodel为空");
			if (upgradeManager.isUpgradeState(deviceMac, deviceType)) {
				upgradeManager.destoryDeviceUpgrade(deviceMac, deviceType);
			}
			upgradeManager.upgradeMessage = new JSONObject();
			try {
				upgradeManager.upgradeMessage.put("device.error", 103);

				upgradeManager.notifyCallback.onNotify( deviceMac,  deviceType,
						"action.device.error",
						upgradeManager.upgradeMessage.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return;
		}
		if (UserName == null || UserName.isEmpty()) {
			if (upgradeManager.isUpgradeState(deviceMac, deviceType)) {
				upgradeManager.destoryDeviceUpgrade(deviceMac, deviceType);
			}
			upgradeManager.upgradeMessage = new JSONObject();
			try {
				upgradeManager.upgradeMessage.put("device.error", 105);

				upgradeManager.notifyCallback.onNotify( deviceMac,  deviceType,
						"action.device.error",
						upgradeManager.upgradeMessage.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return;
		}
		// The OS version is always sent as an empty string.
		String OSVersion = "";
		// 参数依次为UserName，ProductNum，ProductModel，AccessToken，OSVersion，后三个为模式参数
		boolean cloudAM = upgradeManager.cloudCommunication.cloundAMVersionDownload(
				UserName, ProductNum, ProductModel, acc, OSVersion,
				1, 0, 10000000);
		// 获得设备信息
		int success = 0;
		// Both download calls are always made, even when the first one fails. The first passes 1
		// and the second passes 0 as its first mode argument, and the task goes on only if both
		// return true.
		if (cloudAM) {
			success = 1;
			Log.i("iHealthDevicesUpgradeManager", "获得云上自升级 设备信息 --- 成功");

		} else {
			Log.e("iHealthDevicesUpgradeManager",
					"获得云上自升级 设备信息 --- 失败");
		}
		// 获得固件信息

		boolean cloudfirmware = upgradeManager.cloudCommunication.cloundAMVersionDownload(
				UserName, ProductNum, ProductModel, acc, OSVersion,
				0, 0, 10000000);
		int cloFirmware = 0;
		if (cloudfirmware) {
			cloFirmware = 1;
			Log.i("iHealthDevicesUpgradeManager", "获得云上自升级 固件信息 --- 成功");

		} else {
			Log.e("iHealthDevicesUpgradeManager",
					"获得云上自升级 固件信息 --- 失败");
		}
		// If either flag is still 0, any active upgrade is ended and error 101 is reported.
		if (success == 0 || cloFirmware == 0) {
			if (upgradeManager.isUpgradeState(deviceMac, deviceType)) {
				upgradeManager.destoryDeviceUpgrade(deviceMac, deviceType);
			}
			upgradeManager.upgradeMessage = new JSONObject();
			try {
				upgradeManager.upgradeMessage.put("device.error", 101);

				upgradeManager.notifyCallback.onNotify( deviceMac,  deviceType,
						"action.device.error",
						upgradeManager.upgradeMessage.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Logs the upgrade state after teardown, so it shows whether the teardown took effect.
			Log.i("iHealthDevicesUpgradeManager", "是否在自升级状态 = "
					+ upgradeManager.isUpgradeState(deviceMac, deviceType));
			return;
		}

		// Layout when all three arrays are present: 2 bytes of block number, 3 of version, 3 of
		// total length, then 6 bytes per listed firmware. For example, two list entries give
		// 2+3+3+12 = 20 bytes. Each array must hold at least the bytes read from it.
		List<Byte> information = new ArrayList<Byte>();
		// 1、首先获得byte[]的固件信息数据源firmware
		// 2、然后使用升级Set设置数据源的方法
		// 3、然后使用升级Upgrade启动加包数据传输的方法
		FirmWare firmware = iHealthDevicesUpgradeManager.getFirmWare();
		List<byte[]> lsSendData = upgradeManager.getFirmwareData();

		if (firmware.getInblocknumber() != null) {
			byte[] inBlockNumber = firmware.getInblocknumber();
			information.add(inBlockNumber[0]);
			information.add(inBlockNumber[1]);
		}

		if (firmware.getSoftwareVersionNumber() != null) {
			byte[] softwareNumberArray = firmware.getSoftwareVersionNumber();
			information.add(softwareNumberArray[0]);
			information.add(softwareNumberArray[1]);
			information.add(softwareNumberArray[2]);
		}

		if (firmware.getSoftwareTotalLenght() != null) {
			byte[] softwareTotalLenghtArray = firmware
					.getSoftwareTotalLenght();
			information.add(softwareTotalLenghtArray[0]);
			information.add(softwareTotalLenghtArray[1]);
			information.add(softwareTotalLenghtArray[2]);
		}

		// 获取所有固件版本号列表
		List<byte[]> lsSoftwareVersion = firmware.getSoftwareVersionList();
		// 获取所有固件长度列表
		List<byte[]> lsSoftLength = firmware.getSoftwareLenList();

		// lsSoftLength is read with the same index, so it must have at least as many entries as
		// lsSoftwareVersion.
		for (int i = 0; i < lsSoftwareVersion.size(); i++) {
			byte[] version = lsSoftwareVersion.get(i);
			byte[] softLen = lsSoftLength.get(i);
			information.add(version[0]);
			information.add(version[1]);
			information.add(version[2]);
			information.add(softLen[0]);
			information.add(softLen[1]);
			information.add(softLen[2]);
		}

		for (byte[] data : lsSendData) {
			CrcCheck check = new CrcCheck(ByteBufferUtil.hexByteToInt(data, data.length));
			int value = check.getCRCValue();
			// The CRC is stored low byte first, so 0x1A2B becomes {0x2B, 0x1A}. setCrcList is
			// called once per packet, in the order of lsSendData.
			byte[] crclen = { (byte) value, (byte) ((value >> 8) & 0xFF) };
			firmware.setCrcList(crclen);

		}

		// The control is kept in the manager's shared upDeviceControl field. When none exists, the
		// task ends any active upgrade and returns without a callback notification.
		upgradeManager.upDeviceControl = upgradeManager.getUpDeviceControl(deviceMac,
				deviceType);
		if (upgradeManager.upDeviceControl == null) {
			if (upgradeManager.isUpgradeState(deviceMac, deviceType)) {
				upgradeManager.destoryDeviceUpgrade(deviceMac, deviceType);
			}
			return;
		}
		// borrowComm is called before the information and data are set and before startUpgrade.
		upgradeManager.upDeviceControl.borrowComm();
		upgradeManager.upDeviceControl.setInformation(information);
		upgradeManager.upDeviceControl.setData(firmware, lsSendData);

		int size = lsSendData.size();
		Log.i("iHealthDevicesUpgradeManager", "云端固件size  = " + size);
		// firmwaresize is the number of packets in lsSendData, not a byte count, and the listener
		// receives it before the transfer starts.
		upgradeManager.upgradeMessage = new JSONObject();
		try {
			upgradeManager.upgradeMessage.put("firmwaresize", size);
			upgradeManager.notifyCallback.onNotify( deviceMac,  deviceType,
					"action.device.cloud.firmwiresize",
					upgradeManager.upgradeMessage.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.i("iHealthDevicesUpgradeManager", "开始传输数据");
		upgradeManager.upDeviceControl.startUpgrade();

	}

}
