/*
 * Acts as a process-wide singleton entry point for finding and configuring BLE beacons. Creating
 * the instance stores the Context, creates an empty device list and starts location updates.
 * startService binds UartService, whose instance arrives asynchronously in the static mService.
 * scanLeDevice passes each advertisement to addDevice, which updates or creates a
 * BluetoothDeviceAndRssi entry, stamps it with a distance and the latest coordinates, and reports
 * to the YlwlManagerListener. The connect, listener-forwarding, write and read methods call
 * mService directly, so the service connection must have completed first; unbindService tears
 * everything down and clears the singleton.
 */
package com.dorlarix.beacon.kit.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.dorlarix.beacon.kit.data.BluetoothDeviceAndRssi;
import com.dorlarix.beacon.kit.service.UartService;
import com.dorlarix.beacon.kit.tools.Base64Tool;
import com.dorlarix.beacon.kit.tools.Tools;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class YlwlManager {
	public String TAG = "tag";
	/**
	 * Reset to null by unbindService, so the next getInstance call builds a fresh manager.
	 */
	private static YlwlManager single = null;
	private static Context context = null;
	/**
	 * Coordinates start at 0 and are overwritten by the last known location and by each location
	 * update; addDevice copies whatever values are current onto each device.
	 */
	private static double latitude = 0;
	private static double longitude = 0;
	private static LocationListener locationListener;
	/**
	 * Null until onServiceConnected runs, and null again after a disconnect or unbindService; the
	 * forwarding methods dereference it without a check.
	 */
	public static UartService mService = null;
	private static ArrayList<BluetoothDeviceAndRssi> deviceList;
	private YlwlManagerListener listener;
	private CharacteristicListener characteristiclistener;
	private DeviceInformationListener deviceinformationlistener;
	boolean isCloudEnable = false;
	/**
	 * Used as the reference RSSI (txPower) in calculateAccuracy: a reading of exactly -55 gives
	 * ratio 1.0, which works out to about 1.01.
	 */
	private int rang = -55;
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder rawBinder) {
			mService = ((UartService.LocalBinder) rawBinder).getService();
			Log.d(TAG, "onServiceConnected mService= " + mService);
			// A failed initialize is only logged, and mService stays assigned.
			if (!mService.initialize()) {
				Log.e(TAG, "Unable to initialize Bluetooth");
			}
		}

		public void onServiceDisconnected(ComponentName classname) {
			mService = null;
		}
	};

	private YlwlManager() {
	}

	/**
	 * Only the first call's Context is kept; later calls return the existing instance and ignore
	 * the argument until unbindService resets it.
	 */
	public static YlwlManager getInstance(Context mcontext) {
		if (single == null) {
			single = new YlwlManager();
			context = mcontext;
			deviceList = new ArrayList<BluetoothDeviceAndRssi>();
			getlatitude();
		}
		return single;
	}

	private static void getlatitude() {

		// 获取地理位置管理器
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		// Kept in a static field so that unbindService can pass this same listener to
		// removeUpdates.
		locationListener = new LocationListener() {

			// Provider的转态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
			public void onStatusChanged(String provider, int status, Bundle extras) {

			}

			// Provider被enable时触发此函数，比如GPS被打开
			public void onProviderEnabled(String provider) {

			}

			// Provider被disable时触发此函数，比如GPS被关闭
			public void onProviderDisabled(String provider) {

			}

			// 当坐标改变时触发此函数，如果Provider传进相同的坐标，它就不会被触发
			public void onLocationChanged(Location location) {
				if (location != null) {
					latitude = location.getLatitude(); // 纬度
					longitude = location.getLongitude(); // 经度
				}
			}
		};

		// 判断GPS是否正常启动
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			// Requests updates every 10000 ms with a 0 m minimum distance. The last known fix is
			// read straight away so coordinates exist before the first callback.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 0, locationListener);
			Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location != null) {
				latitude = location.getLatitude(); // 纬度
				longitude = location.getLongitude(); // 经度
			} else {
				// With GPS on but no cached GPS fix, network updates are also registered on the
				// same listener, so both providers then write the coordinates.
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 0, locationListener);
				Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (networkLocation != null) {
					latitude = networkLocation.getLatitude(); // 纬度
					longitude = networkLocation.getLongitude(); // 经度
				}
			}
		} else {
			// With GPS off, only the network provider is used.
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 0, locationListener);
			Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				latitude = location.getLatitude(); // 纬度
				longitude = location.getLongitude(); // 经度
			}
		}
	}

	public void startService() {
		Intent bindIntent = new Intent(context, UartService.class);
		context.bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	public boolean isBluetoothEnabled() {
		// getDefaultAdapter returns null on hardware without Bluetooth, so this assumes an adapter
		// exists.
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		return mBluetoothAdapter.isEnabled();
	}

	public void unbindService() {
		// Order matters: unbind, stop location updates, close and stop the service, then drop the
		// singleton so getInstance starts over with a new device list and location registration.
		context.unbindService(mServiceConnection);
		((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
		if (mService != null) {
			mService.close();
			mService.stopSelf();
		}
		mService = null;
		single = null;
	}

	public void close() {
		if (mService != null)
			mService.close();

	}

	public boolean connect(BluetoothDeviceAndRssi address) {

		// Requires the bound service; calling startService is not enough on its own, because the
		// binding completes asynchronously.
		return mService.connect(address);
	}

	public void setYlwlManagerListener(YlwlManagerListener lis) {

		listener = lis;
	}

	public void scanLeDevice(final boolean enable) {
		Log.d(TAG, "scanLeDevice    " + enable);
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (enable) {

			// The same callback instance is passed to both start and stop, which is how stopLeScan
			// identifies the scan to end.
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {

			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
			addDevice(device, rssi, scanRecord);
		}
	};

	/**
	 * Matches devices by MAC address. A known device is refreshed in place and reported through
	 * onNewBeaconDataChang; an unknown one is built and added only if it passes the F0FF/name
	 * filter. onUpdateBeacon fires with the whole list afterwards. The listener must be set before
	 * scanning, since it is called without a null check.
	 */
	private void addDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
		boolean deviceFound = false;
		for (BluetoothDeviceAndRssi listDev : deviceList) {
			if (listDev.getBluetoothdevice().getAddress().equals(device.getAddress())) {
				try {

					listDev.setRssi(rssi);
					listDev.setBluetoothdevice(device);
					JSONObject scanRecordobj = Tools.decodeAdvData(scanRecord);
					listDev.setServiceData(scanRecordobj.getString("serviceData"));

					listDev.setDistance(calculateAccuracy(rang, rssi) + "");
					listDev.setLatitude(latitude);
					listDev.setLongitude(longitude);
					// CONN is true exactly when the decoded serviceData string is non-empty.
					if (scanRecordobj.getString("serviceData").equals("")) {
						listDev.setCONN(false);
					} else {
						listDev.setCONN(true);

					}

					// Bytes 9 to 24 of the raw record (16 bytes) become the UUID; shorter records
					// leave the previous UUID untouched.
					if (scanRecord != null && scanRecord.length >= 25) {
						int arr[] = new int[16];
						StringBuffer sb = new StringBuffer();
						for (int i = 9; i < 25; i++) {

							if (scanRecord[i] < 0) {
								// For a negative byte, the int's 32-bit binary string is cut to
								// its last 8 bits, giving the unsigned value: -1 becomes 11111111,
								// which is 255, which becomes ff.
								arr[i - 9] = Integer.valueOf(Integer.toBinaryString(scanRecord[i]).substring(24), 2);

							} else {
								arr[i - 9] = scanRecord[i];
							}
							// Values below 16 get a leading 0 so each byte is exactly two hex
							// digits; for example, 10 becomes 0a.
							if (arr[i - 9] < 16) {
								String m = "0" + Integer.toHexString(arr[i - 9]);
								sb.append(m);
							} else {
								String m = Integer.toHexString(arr[i - 9]);
								sb.append(m);
							}

						}
						listDev.setUuid(formatUUID(sb.toString().trim().toUpperCase()));
					}

					listener.onNewBeaconDataChang(listDev);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Set even after a JSONException, which skips the rest of the refresh and the
				// callback, so the entry is not treated as new and added a second time.
				deviceFound = true;
				break;
			}
		}
		if (!deviceFound) {
			// The JSON summary mirrors the scan result (address, name, RSSI and decoded
			// advertisement), with isConnected fixed to false and type set to BLE.
			JSONObject obj = new JSONObject();
			JSONObject scanRecordobj = Tools.decodeAdvData(scanRecord);
			Tools.addProperty(obj, "deviceAddress", device.getAddress());
			Tools.addProperty(obj, "deviceName", device.getName());
			Tools.addProperty(obj, "isConnected", "false");
			Tools.addProperty(obj, "RSSI", rssi);
			Tools.addProperty(obj, "advertisementData", scanRecordobj);
			Tools.addProperty(obj, "type", "BLE");
			BluetoothDeviceAndRssi bluetoothdeviceandrssi = new BluetoothDeviceAndRssi();
			bluetoothdeviceandrssi.setBluetoothdevice(device);
			bluetoothdeviceandrssi.setRssi(rssi);
			bluetoothdeviceandrssi.setName(device.getName());
			bluetoothdeviceandrssi.setObj(obj);
			bluetoothdeviceandrssi.setDistance(calculateAccuracy(rang, rssi) + "");
			bluetoothdeviceandrssi.setLatitude(latitude);
			bluetoothdeviceandrssi.setLongitude(longitude);
			try {
				String advData = scanRecordobj.getString("advData");
				if (advData.length() >= 6) {
					int aa = (Integer.parseInt(advData.substring(4, 6), 16) & (0x03));

					if (aa > 0) {

					}
				}
				if (scanRecordobj.getString("serviceData").equals("")) {
					bluetoothdeviceandrssi.setCONN(false);
				} else {
					bluetoothdeviceandrssi.setCONN(true);
				}
				bluetoothdeviceandrssi.setServiceData(scanRecordobj.getString("serviceData"));

				if (scanRecord != null && scanRecord.length >= 25) {
					int arr[] = new int[16];
					StringBuffer sb = new StringBuffer();
					for (int i = 9; i < 25; i++) {

						if (scanRecord[i] < 0) {
							arr[i - 9] = Integer.valueOf(Integer.toBinaryString(scanRecord[i]).substring(24), 2);

						} else {
							arr[i - 9] = scanRecord[i];
						}
						if (arr[i - 9] < 16) {
							String m = "0" + Integer.toHexString(arr[i - 9]);
							sb.append(m);
						} else {
							String m = Integer.toHexString(arr[i - 9]);
							sb.append(m);
						}

					}
					bluetoothdeviceandrssi.setUuid(formatUUID(sb.toString().trim().toUpperCase()));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Only devices whose service data starts with F0FF and that report a name are kept and
			// announced; others are dropped and evaluated again on their next advertisement.
			if (bluetoothdeviceandrssi.getServiceData().startsWith("F0FF")&&bluetoothdeviceandrssi.getName()!=null) {
				deviceList.add(bluetoothdeviceandrssi);
				listener.onNewBeacon(bluetoothdeviceandrssi);
			}

		}
		// Runs after every advertisement, whether or not it matched or was kept, so listeners
		// receive the list repeatedly.
		listener.onUpdateBeacon(deviceList);
	}

	/**
	 * Inserts dashes in 8-4-4-4-12 form: 0123456789ABCDEF0123456789ABCDEF becomes
	 * 01234567-89AB-CDEF-0123-456789ABCDEF. Strings shorter than 32 characters come back
	 * unchanged, and characters past the 32nd are dropped.
	 */
	private String formatUUID(String str) {
		if (str.length() >= 32) {
			StringBuilder sb = new StringBuilder();
			sb.append(str.substring(0, 8)).append('-').append(str.substring(8, 12)).append('-').append(str.substring(12, 16)).append('-').append(str.substring(16, 20)).append('-').append(str.substring(20, 32));
			return sb.toString();
		} else {
			return str;
		}
	}

	/**
	 * Estimates distance from rssi relative to txPower. Below ratio 1 it returns ratio^10;
	 * otherwise it returns 0.89976*ratio^7.7095+0.111, rounded to two decimals. With txPower -55,
	 * rssi -44 gives ratio 0.8 and 0.11, rssi -66 gives ratio 1.2 and about 3.78, and rssi 0
	 * returns -1.
	 */
	private double calculateAccuracy(int txPower, int rssi) {
		if (rssi == 0) {
			return -1.0; // if we cannot determine accuracy, return -1.
		}

		double ratio = rssi * 1.0 / txPower;
		if (ratio < 1.0) {
			return changeTwoDecimal_f(Math.pow(ratio, 10));
		} else {
			double accuracy = (0.89976) * Math.pow(ratio, 7.7095) + 0.111;
			return changeTwoDecimal_f(accuracy);
		}
	}

	/**
	 * Rounds to hundredths with Math.round(x*100)/100, so 3.7799 becomes 378/100 = 3.78. The zero
	 * padding only shapes the intermediate string, and parsing it back yields the same rounded
	 * value.
	 */
	private double changeTwoDecimal_f(double floatvar) {
		double i = Math.round(floatvar * 100);
		double f_x = i / 100;
		String s_x = f_x + "";
		int pos_decimal = s_x.indexOf('.');
		if (pos_decimal < 0) {
			pos_decimal = s_x.length();
			s_x += '.';
		}
		while (s_x.length() <= pos_decimal + 2)
			s_x += '0';
		return Double.parseDouble(s_x);
	}

	/**
	 * Forwards straight to the service, so it must be called after onServiceConnected has set
	 * mService.
	 */
	public void setCharacteristicListener(CharacteristicListener lis) {

		this.characteristiclistener = lis;
		mService.setCharacteristicListener(characteristiclistener);
	}

	/**
	 * Each write method encodes its input into a Base64 string with Base64Tool and sends it
	 * through mService.write_uuid to the characteristic selected by the two indices. The methods
	 * differ only in the encoding step; this one passes the input directly to HexToBase64.
	 */
	public void write_uuid(String s, int serviceIndex, int characteristicIndex) {
		String value = Base64Tool.HexToBase64(s);
		mService.write_uuid(value, serviceIndex, characteristicIndex);
	}

	public void write_majorminor(String s, int serviceIndex, int characteristicIndex) {
		// Converted with toHex first, then to Base64.
		String value = Base64Tool.toHex(s);
		value = Base64Tool.HexToBase64(value);
		mService.write_uuid(value, serviceIndex, characteristicIndex);
	}

	public void write_measured_power(String s, int serviceIndex, int characteristicIndex) {
		String value = Base64Tool.toHexMeasuredPower(s);
		value = Base64Tool.HexToBase64(value);
		mService.write_uuid(value, serviceIndex, characteristicIndex);
	}

	public void write_series_number(String s, int serviceIndex, int characteristicIndex) {
		String value = Base64Tool.toHex4(s);
		value = Base64Tool.HexToBase64(value);
		mService.write_uuid(value, serviceIndex, characteristicIndex);
	}

	public void write_beacon_name(String s, int serviceIndex, int characteristicIndex) {
		// The name, the reset value and the password are all encoded from their ASCII text.
		String value = Base64Tool.ASCIIToBase64(s);
		mService.write_uuid(value, serviceIndex, characteristicIndex);
	}

	public void write_transimssionpower(String s, int serviceIndex, int characteristicIndex) {
		// Uses toHextoUpperCase with width 2, the same path used for the interval and connect
		// mode.
		String hexValue = Base64Tool.toHextoUpperCase(s, 2);
		String value = Base64Tool.HexToBase64(hexValue);
		mService.write_uuid(value, serviceIndex, characteristicIndex);
	}

	public void write_BroadCastingInterval(String s, int serviceIndex, int characteristicIndex) {
		String hexValue = Base64Tool.toHextoUpperCase(s, 2);
		String value = Base64Tool.HexToBase64(hexValue);
		mService.write_uuid(value, serviceIndex, characteristicIndex);
	}

	public void write_connect_mode(String hex, int serviceIndex, int characteristicIndex) {
		String hexValue = Base64Tool.toHextoUpperCase(hex, 2);
		String value = Base64Tool.HexToBase64(hexValue);
		mService.write_uuid(value, serviceIndex, characteristicIndex);
	}

	public void reset_beacon(String s, int serviceIndex, int characteristicIndex) {
		String value = Base64Tool.ASCIIToBase64(s);
		mService.write_uuid(value, serviceIndex, characteristicIndex);
	}

	public void changpassword(String s, int serviceIndex, int characteristicIndex) {
		String value = Base64Tool.ASCIIToBase64(s);

		mService.write_uuid(value, serviceIndex, characteristicIndex);
	}

	public void readValueSys() {
		// Always passes true to the service's readValueSys.
		mService.readValueSys(true);
	}

	public void setDeviceInformationListener(DeviceInformationListener mdeviceinformationlistener) {
		// Like setCharacteristicListener, this needs a connected service.
		this.deviceinformationlistener = mdeviceinformationlistener;
		mService.setDeviceInformationListener(deviceinformationlistener);
	}

	public void setCloudEnable(boolean b) {
		isCloudEnable = b;
	}

}
