/*
 * Turns BLE notifications into JSON strings for InsCallback.onNotify, tagged with the stored
 * address and device name. The constructor registers this object as the data callback of a
 * BleCommContinueProtocol. A one-byte battery payload and a five-byte temperature payload are the
 * two inputs; getBattery issues a read only when the comm is a BleComm.
 */
package com.ellelor.communication.ins;

import android.content.Context;

import com.ellelor.communication.base.ble.BleComm;
import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.base.comm.BaseCommCallback;
import com.ellelor.communication.base.comm.NewDataCallback;
import com.ellelor.communication.base.protocol.BleCommContinueProtocol;

import java.text.DecimalFormat;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BtmInsSet implements NewDataCallback {
	private String address;
	private InsCallback callback;
	private String deviceName;
	private BaseComm comm;
	
	public BtmInsSet(Context context, BaseComm comm, String mac, String address,
			String deviceName, InsCallback callback, BaseCommCallback commCallback) {
		super();
		this.comm = comm;
		this.address = address;
		this.deviceName = deviceName;
		this.callback = callback;
        // The protocol instance is not stored; only its registration of this callback matters.
        new BleCommContinueProtocol(comm, address, this);
	}
	
	
	private JSONObject parseTemperature(byte[] bs){
		byte tmpStatus =  bs[0];
		byte exponent = bs[4];
		short base1 = toUnsigned(bs[1]);
        short base2 = toUnsigned(bs[2]);
        short base3 = toUnsigned(bs[3]);
		// Little-endian: bs[1] is the low byte, so bytes 0x6E,0x0E,0x00 with exponent byte 0xFE
		// (-2) give 3694 × 10^-2 = 36.94.
		int base = base3 << 16 | base2 << 8 | base1;
        base &= 0xFFFFFF;
        // 24-bit two's complement mantissa
        if ((base & 0x00800000) != 0) {
            // Example: 0xFFFFFF becomes -(0 + 1) = -1.
            base = -((base ^ 0xFFFFFF) + 1);
        }
        double tmpCelsius = base * Math.pow(10.0, exponent);
        double tmpFahrenheit;
        // bit 0 of the status byte set means the value was reported in Fahrenheit
        if((tmpStatus & 0x0001)==1){
        	tmpFahrenheit = tmpCelsius;
        	// The float casts drop precision before the one-decimal formatting.
        	tmpCelsius = (float) ((tmpCelsius - 32) * 0.5555555555555556);
        }else{
        	tmpFahrenheit = (float) ((tmpCelsius) * 1.8 + 32);
        }
        // The ".0" pattern prints no leading zero, so 0.5 becomes ".5".
        String celsius = new DecimalFormat(".0").format(tmpCelsius);
        String fahrenheit = new DecimalFormat(".0").format( tmpFahrenheit);
        JSONObject temp = new JSONObject();
		try {
			temp.put("celsius", celsius);
			temp.put("fahrenheit", fahrenheit);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return temp;
	}

    /**
     * Masking keeps 0..255, so 0xFF gives 255 rather than -1.
     */
    private static short toUnsigned(byte b) {
        if (b < 0)
            return (short) (b & 0xFF);
        else
            return b;
    }
	
	public boolean getBattery(){
		if(!(comm instanceof BleComm)){
			return false;
		}
		BleComm blc = (BleComm) comm;
		return blc.Obtain(address, UUID.fromString(""), UUID.fromString(""));
	}
	
	@Override
	public void haveNewData(int dataType, int value, byte[] data) {
		
	}

	@Override
	public void haveNewDataUuid(String UUID, byte[] data) {
		if(UUID.equals("")){
			// The byte is signed, so levels above 127 come out negative.
			int battery = data[0];
			JSONObject bat = new JSONObject();
			try {
				bat.put("battery",battery);
				callback.onNotify(address, deviceName, "battery_btm", bat.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(UUID.equals("")){
			JSONObject temp = new JSONObject();
			// If parsing throws, obj stays null and org.json's put with null leaves "temperature"
			// absent, sending "{}".
			JSONObject obj = null;
			try {
				obj = parseTemperature(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				temp.put("temperature", obj);
				callback.onNotify(address, deviceName, "temperature_btm", temp.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
