package com.dorlarix.beacon.kit.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Base64;

import com.dorlarix.beacon.kit.data.BluetoothDeviceAndRssi;
import com.dorlarix.beacon.kit.data.CharacteristicInfo;
import com.dorlarix.beacon.kit.manager.CharacteristicListener;
import com.dorlarix.beacon.kit.manager.DeviceInformationListener;
import com.dorlarix.beacon.kit.tools.Base64Tool;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * GATT connection to one beacon. After service discovery it reads every readable characteristic
 * (outside the Device Information service) one at a time and hands each value, as hex with its
 * service and characteristic index, to the CharacteristicListener; readValueSys reads the Device
 * Information strings for the DeviceInformationListener; write_uuid writes Base64-decoded bytes
 * to the characteristic at the given indices.
 */
public class UartService extends Service {
	public static final UUID DEVICE_INFORMATION = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
	private final IBinder mBinder = new LocalBinder();
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	private CharacteristicListener characteristicListener;
	private DeviceInformationListener deviceInformationListener;
	/**
	 * Reads still to do, one at a time: the characteristic, its service and characteristic index,
	 * and its kind (null for a characteristic, TRUE or FALSE for device information with or
	 * without the whole list at the end).
	 */
	private final LinkedList<Object[]> pendingReads = new LinkedList<>();
	private final ArrayList<CharacteristicInfo> characteristics = new ArrayList<>();
	private final ArrayList<String> informations = new ArrayList<>();

	public class LocalBinder extends Binder {
		public UartService getService() {
			return UartService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		close();
		return super.onUnbind(intent);
	}

	public boolean initialize() {
		BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = manager == null ? null : manager.getAdapter();
		return mBluetoothAdapter != null;
	}

	public boolean connect(BluetoothDeviceAndRssi device) {
		if (mBluetoothAdapter == null || device == null || device.getBluetoothdevice() == null) {
			return false;
		}
		close();
		mBluetoothGatt = device.getBluetoothdevice().connectGatt(this, false, mGattCallback);
		return mBluetoothGatt != null;
	}

	public void close() {
		pendingReads.clear();
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}

	public void setCharacteristicListener(CharacteristicListener listener) {
		characteristicListener = listener;
	}

	public void setDeviceInformationListener(DeviceInformationListener listener) {
		deviceInformationListener = listener;
	}

	/** Writes the bytes that base64 encodes to characteristic characteristicIndex of service serviceIndex. */
	public boolean write_uuid(String base64, int serviceIndex, int characteristicIndex) {
		BluetoothGattCharacteristic characteristic = characteristicAt(serviceIndex, characteristicIndex);
		if (characteristic == null) {
			return false;
		}
		characteristic.setValue(Base64.decode(base64, Base64.NO_WRAP));
		return mBluetoothGatt.writeCharacteristic(characteristic);
	}

	/** Reads every Device Information string; with all, the whole list follows the single ones. */
	public void readValueSys(boolean all) {
		BluetoothGattService service = mBluetoothGatt == null ? null : mBluetoothGatt.getService(DEVICE_INFORMATION);
		if (service == null) {
			return;
		}
		informations.clear();
		boolean idle = pendingReads.isEmpty();
		for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
			pendingReads.add(new Object[]{c, 0, 0, all ? Boolean.TRUE : Boolean.FALSE});
		}
		startReads(idle);
	}

	private BluetoothGattCharacteristic characteristicAt(int serviceIndex, int characteristicIndex) {
		if (mBluetoothGatt == null) {
			return null;
		}
		List<BluetoothGattService> services = mBluetoothGatt.getServices();
		if (serviceIndex < 0 || serviceIndex >= services.size()) {
			return null;
		}
		List<BluetoothGattCharacteristic> list = services.get(serviceIndex).getCharacteristics();
		return characteristicIndex >= 0 && characteristicIndex < list.size() ? list.get(characteristicIndex) : null;
	}

	/** Starts the first queued read when none was running before the batch was queued. */
	private void startReads(boolean wasIdle) {
		if (wasIdle && !pendingReads.isEmpty()) {
			mBluetoothGatt.readCharacteristic((BluetoothGattCharacteristic) pendingReads.peek()[0]);
		}
	}

	private void onRead(BluetoothGattCharacteristic c, int status) {
		Object[] head = pendingReads.peek();
		if (head == null || head[0] != c) {
			return;
		}
		pendingReads.remove();
		byte[] value = c.getValue() == null ? new byte[0] : c.getValue();
		Boolean kind = (Boolean) head[3];
		if (status == BluetoothGatt.GATT_SUCCESS && kind == null) {
			CharacteristicInfo info = new CharacteristicInfo();
			info.setCharacteristicDate(Base64Tool.toHex(value, 0, value.length));
			info.setServiceIndex((Integer) head[1]);
			info.setCharacteristicIndex((Integer) head[2]);
			characteristics.add(info);
			if (characteristicListener != null) {
				characteristicListener.onUpdateCharacteristic(info);
			}
		} else if (status == BluetoothGatt.GATT_SUCCESS) {
			String text = new String(value, StandardCharsets.UTF_8).trim();
			informations.add(text);
			if (deviceInformationListener != null) {
				deviceInformationListener.onUpdateDeviceInformation(text);
			}
		}
		Object[] next = pendingReads.peek();
		if (next != null) {
			mBluetoothGatt.readCharacteristic((BluetoothGattCharacteristic) next[0]);
		} else if (kind == null && characteristicListener != null) {
			characteristicListener.onUpdateCharacteristics(new ArrayList<>(characteristics));
		} else if (Boolean.TRUE.equals(kind) && deviceInformationListener != null) {
			deviceInformationListener.onUpdateDeviceInformations(new ArrayList<>(informations));
		}
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				gatt.discoverServices();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status != BluetoothGatt.GATT_SUCCESS) {
				return;
			}
			characteristics.clear();
			boolean idle = pendingReads.isEmpty();
			List<BluetoothGattService> services = gatt.getServices();
			for (int s = 0; s < services.size(); s++) {
				if (DEVICE_INFORMATION.equals(services.get(s).getUuid())) {
					continue;
				}
				List<BluetoothGattCharacteristic> list = services.get(s).getCharacteristics();
				for (int c = 0; c < list.size(); c++) {
					if ((list.get(c).getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) != 0) {
						pendingReads.add(new Object[]{list.get(c), s, c, null});
					}
				}
			}
			startReads(idle);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			onRead(characteristic, status);
		}
	};
}
