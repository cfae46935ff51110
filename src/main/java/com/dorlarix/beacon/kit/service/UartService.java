package com.dorlarix.beacon.kit.service;

import android.app.Service;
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
	/**
	 * The standard Bluetooth Device Information service (0x180A). Discovery skips it, and only
	 * readValueSys reads it.
	 */
	public static final UUID DEVICE_INFORMATION = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
	private final IBinder mBinder = new LocalBinder();
	private BluetoothGatt mBluetoothGatt;
	private CharacteristicListener characteristicListener;
	private DeviceInformationListener deviceInformationListener;
	/**
	 * Reads still to do, one at a time: the characteristic, its service and characteristic index,
	 * its kind (null for a characteristic, TRUE or FALSE for device information with or without
	 * the whole list at the end) and whether it is the last read of its batch.
	 */
	private final LinkedList<Object[]> pendingReads = new LinkedList<>();
	/**
	 * Cleared on each successful discovery; listeners get a copy when a discovery batch ends.
	 */
	private final ArrayList<CharacteristicInfo> characteristics = new ArrayList<>();
	/**
	 * Cleared at the start of each readValueSys.
	 */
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

	public boolean initialize() {
		return ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter() != null;
	}

	public boolean connect(BluetoothDeviceAndRssi device) {
		// Drops any earlier connection and its queued reads before opening a new one.
		close();
		// autoConnect false: connect directly now rather than waiting for the device to appear.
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
		// Indices are positions in getServices(), the same s and c that onServicesDiscovered
		// reports. Device Information is skipped there but still counts toward s.
		BluetoothGattCharacteristic characteristic = mBluetoothGatt.getServices().get(serviceIndex).getCharacteristics().get(characteristicIndex);
		characteristic.setValue(Base64.decode(base64, Base64.NO_WRAP));
		// True only means the write was started; this class handles no write result.
		return mBluetoothGatt.writeCharacteristic(characteristic);
	}

	/** Reads every Device Information string; with all, the whole list follows the single ones. */
	public void readValueSys(boolean all) {
		informations.clear();
		List<Object[]> batch = new ArrayList<>();
		for (BluetoothGattCharacteristic c : mBluetoothGatt.getService(DEVICE_INFORMATION).getCharacteristics()) {
			// Indices are 0 for these reads; only the kind and the batch end matter.
			batch.add(new Object[]{c, 0, 0, all ? Boolean.TRUE : Boolean.FALSE, null});
		}
		queue(batch);
	}

	/**
	 * Queues a batch of reads behind those still to do, its last read marked as the batch's end,
	 * and starts the first when no read was running.
	 */
	private void queue(List<Object[]> batch) {
		// The head stays queued until its answer is handled, so an empty queue means no read is in
		// flight.
		boolean idle = pendingReads.isEmpty();
		for (Object[] read : batch) {
			// Reference compare marks only the final element. An empty batch queues nothing, so no
			// list callback ever fires.
			read[4] = read == batch.get(batch.size() - 1);
			pendingReads.add(read);
		}
		if (idle) {
			// Android GATT runs one operation at a time, so reads are chained rather than issued
			// together.
			readNext();
		}
	}

	/** Asks for the next queued read; one the stack refuses gets no callback, so it counts as failed. */
	private void readNext() {
		// A refused start is answered at once as a failure. That removes it and tries the next
		// one, so a run of refusals is walked through in one call.
		if (!pendingReads.isEmpty() && !mBluetoothGatt.readCharacteristic((BluetoothGattCharacteristic) pendingReads.peek()[0])) {
			onRead(BluetoothGatt.GATT_FAILURE);
		}
	}

	/** The answer to the read at the head of the queue; it leaves the queue once it is handed on. */
	private void onRead(int status) {
		Object[] head = pendingReads.peek();
		BluetoothGattCharacteristic c = (BluetoothGattCharacteristic) head[0];
		Boolean kind = (Boolean) head[3];
		// Failed reads report nothing, but they still count toward the end of their batch.
		if (status == BluetoothGatt.GATT_SUCCESS && kind == null) {
			CharacteristicInfo info = new CharacteristicInfo();
			// The characteristic value is carried as upper-case hex.
			info.setCharacteristicDate(Base64Tool.toHex(c.getValue(), 0, c.getValue().length));
			info.setServiceIndex((Integer) head[1]);
			info.setCharacteristicIndex((Integer) head[2]);
			characteristics.add(info);
			characteristicListener.onUpdateCharacteristic(info);
		} else if (status == BluetoothGatt.GATT_SUCCESS) {
			// trim also strips trailing NUL padding, because it removes every char up to U+0020.
			String text = new String(c.getValue(), StandardCharsets.UTF_8).trim();
			informations.add(text);
			deviceInformationListener.onUpdateDeviceInformation(text);
		}
		// The list callback fires even when the last read of the batch failed.
		boolean last = (Boolean) head[4];
		if (last && kind == null) {
			characteristicListener.onUpdateCharacteristics(new ArrayList<>(characteristics));
		} else if (last && kind) {
			deviceInformationListener.onUpdateDeviceInformations(new ArrayList<>(informations));
		}
		// Removed only after the listeners have run. A listener that calls readValueSys then finds
		// the queue busy and appends, so a second read is never started alongside this one.
		pendingReads.remove();
		readNext();
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				// Reads start only once discovery succeeds, in onServicesDiscovered.
				gatt.discoverServices();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status != BluetoothGatt.GATT_SUCCESS) {
				return;
			}
			// A new discovery restarts the collected list.
			characteristics.clear();
			List<Object[]> batch = new ArrayList<>();
			List<BluetoothGattService> services = gatt.getServices();
			for (int s = 0; s < services.size(); s++) {
				if (DEVICE_INFORMATION.equals(services.get(s).getUuid())) {
					continue;
				}
				List<BluetoothGattCharacteristic> list = services.get(s).getCharacteristics();
				for (int c = 0; c < list.size(); c++) {
					// Only characteristics with the READ property are queued; the rest keep their
					// index but report nothing.
					if ((list.get(c).getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) != 0) {
						batch.add(new Object[]{list.get(c), s, c, null, null});
					}
				}
			}
			queue(batch);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			onRead(status);
		}
	};
}
