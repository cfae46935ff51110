package com.dorlarix.beacon.kit.data;

import android.bluetooth.BluetoothDevice;

import org.json.JSONObject;

/**
 * A scanned beacon: the device, its last RSSI and estimated distance, the decoded advertisement
 * and where the phone was when it was seen.
 */
public class BluetoothDeviceAndRssi {
	/**
	 * UartService.connect opens its GATT connection on this device.
	 */
	private BluetoothDevice bluetoothdevice;
	private int rssi;
	private String name;
	private JSONObject obj;
	/**
	 * Kept as text, as it was formatted when set.
	 */
	private String distance;
	private double latitude;
	private double longitude;
	/**
	 * Set together with serviceData; see isCONN.
	 */
	private boolean CONN;
	/**
	 * Starts as "" so a device whose advertisement carries no service data reads as empty, not
	 * null, until setServiceData is called.
	 */
	private String serviceData = "";
	private String uuid;

	public BluetoothDevice getBluetoothdevice() {
		return bluetoothdevice;
	}

	public void setBluetoothdevice(BluetoothDevice bluetoothdevice) {
		this.bluetoothdevice = bluetoothdevice;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setObj(JSONObject obj) {
		this.obj = obj;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/** true when the beacon advertises service data, i.e. it accepts connections */
	public boolean isCONN() {
		return CONN;
	}

	public void setCONN(boolean CONN) {
		this.CONN = CONN;
	}

	public String getServiceData() {
		return serviceData;
	}

	public void setServiceData(String serviceData) {
		this.serviceData = serviceData;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
