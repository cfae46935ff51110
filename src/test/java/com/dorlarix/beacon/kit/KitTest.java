/*
 * Robolectric tests for the beacon kit. The first drives YlwlManager's LE scan through the
 * callback held by the shadow adapter. The second binds a real UartService, connects, and feeds
 * discovered services, reads and writes through the shadow GATT. The third checks BaseBleManager's
 * one-at-a-time request queue by holding back the device's answers. Listener callbacks and
 * EventBus events are appended to seen as strings and compared in order, and the singletons are
 * shut down at the end of each test.
 */
package com.dorlarix.beacon.kit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.dorlarix.beacon.kit.data.BluetoothDeviceAndRssi;
import com.dorlarix.beacon.kit.data.CharacteristicInfo;
import com.dorlarix.beacon.kit.manager.CharacteristicListener;
import com.dorlarix.beacon.kit.manager.DeviceInformationListener;
import com.dorlarix.beacon.kit.manager.YlwlManager;
import com.dorlarix.beacon.kit.manager.YlwlManagerListener;
import com.dorlarix.beacon.kit.service.UartService;
import com.melrelix.device.baseblelibaray.BaseBleManager;
import com.melrelix.device.baseblelibaray.event.CharacteristicReadEvent;
import com.melrelix.device.baseblelibaray.event.CharacteristicWriteEvent;
import com.melrelix.device.baseblelibaray.event.ConnectionStateChangeEvent;
import com.melrelix.device.baseblelibaray.event.ServicesDiscoveredEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class KitTest {
    /**
     * SERVICE holds MAJOR and POWER; UNREADABLE is only ever built write-only, so reads of it are
     * refused.
     */
    static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    static final UUID MAJOR = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    static final UUID POWER = UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb");
    static final UUID UNREADABLE = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
    /**
     * JUnit creates a new test instance for each method, so each test starts with an empty list.
     */
    final List<Object> seen = new ArrayList<>();

    @Before
    public void bluetoothOn() {
        // Turns the shadow adapter on before every test, so the code under test finds Bluetooth
        // enabled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** An advertisement: flags, an iBeacon with UUID bytes 0x10..0x1F, then (scan response) a service data block. */
    static byte[] advertisement(String serviceData) {
        // 62 bytes in all: the head and UUID fill bytes 0 to 24, the service data block starts at
        // 31, and unused bytes stay 0.
        byte[] record = new byte[62];
        byte[] head = {2, 1, 6, 26, (byte) 0xFF, 0x4C, 0, 2, 21};
        System.arraycopy(head, 0, record, 0, head.length);
        // Bytes 9 to 24 get 0x10 to 0x1F, which the first test expects back as
        // 10111213-1415-1617-1819-1A1B1C1D1E1F.
        for (int i = 0; i < 16; i++) {
            record[9 + i] = (byte) (0x10 + i);
        }
        record[3] = 26;
        byte[] data = hex(serviceData);
        // The length byte counts the type byte plus the data: for F0FF01, three data bytes give 4,
        // with type 0x16 at 32 and the data at 33 to 35.
        record[31] = (byte) (data.length + 1);
        record[32] = 0x16;
        System.arraycopy(data, 0, record, 33, data.length);
        return record;
    }

    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            // Two hex digits per byte; the cast keeps the low 8 bits, so F0 becomes -16. A last
            // odd digit is dropped.
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        // The name is set on the shadow because the platform device has no name setter.
        shadowOf(device).setName(name);
        return device;
    }

    static BluetoothGattCharacteristic characteristic(UUID uuid, byte[] value) {
        // Readable and writable, holding the given value; the second test expects that value back
        // from reads, as {0, 1} reported as 0001.
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.setValue(value);
        return c;
    }

    @Test
    public void scanAddsNewF0ffBeaconsAndUpdatesKnownOnes() {
        // A singleton tied to the application; the test ends by unbinding it.
        YlwlManager manager = YlwlManager.getInstance(RuntimeEnvironment.getApplication());
        List<Integer> updates = new ArrayList<>();
        manager.setYlwlManagerListener(new YlwlManagerListener() {
            public void onNewBeacon(BluetoothDeviceAndRssi beacon) {
                seen.add("new " + beacon.getName());
            }

            public void onNewBeaconDataChang(BluetoothDeviceAndRssi beacon) {
                seen.add("changed " + beacon.getRssi() + " " + beacon.getUuid() + " " + beacon.isCONN());
            }

            public void onUpdateBeacon(ArrayList<BluetoothDeviceAndRssi> beacons) {
                updates.add(beacons.size());
            }
        });
        manager.scanLeDevice(true);
        // scanLeDevice(true) must have registered exactly one LE scan callback, which the test
        // calls directly to feed advertisements.
        BluetoothAdapter.LeScanCallback scan = shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback();
        // A new address with F0FF service data is reported as new. Another address whose data
        // starts AAAA is not reported. The first address seen again at -70 reports a change
        // carrying the new RSSI and the UUID from the advertisement.
        scan.onLeScan(device("AA:BB:CC:DD:EE:01", "Beacon1"), -60, advertisement("F0FF01"));
        scan.onLeScan(device("AA:BB:CC:DD:EE:02", "Other"), -60, advertisement("AAAA01"));
        scan.onLeScan(device("AA:BB:CC:DD:EE:01", "Beacon1"), -70, advertisement("F0FF01"));
        assertEquals(List.of("new Beacon1", "changed -70 10111213-1415-1617-1819-1A1B1C1D1E1F true"), seen);
        // onUpdateBeacon runs after each of the three scans, including the ignored one, each time
        // with one beacon.
        assertEquals(List.of(1, 1, 1), updates);
        manager.scanLeDevice(false);
        // Stopping the scan must unregister the callback.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        manager.unbindService();
    }

    @Test
    public void connectReadsCharacteristicsAndDeviceInformationAndWritesValues() {
        UartService service = Robolectric.buildService(UartService.class).create().get();
        // Makes binding to UartService return this service's binder, so the manager's bind reaches
        // this instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), UartService.class), service.onBind(new Intent()));
        YlwlManager manager = YlwlManager.getInstance(RuntimeEnvironment.getApplication());
        manager.startService();
        // Robolectric posts the service connection to the main looper; idling it delivers the
        // connection before connect is called.
        shadowOf(Looper.getMainLooper()).idle();
        BluetoothDevice device = device("AA:BB:CC:DD:EE:03", "Beacon3");
        BluetoothDeviceAndRssi beacon = new BluetoothDeviceAndRssi();
        beacon.setBluetoothdevice(device);
        // connect opens a GATT on the device, which the test takes from the shadow device below.
        assertTrue(manager.connect(beacon));
        manager.setCharacteristicListener(new CharacteristicListener() {
            public void onUpdateCharacteristic(CharacteristicInfo c) {
                seen.add(c.getServiceIndex() + "/" + c.getCharacteristicIndex() + "=" + c.getCharacteristicDate());
                // seen.size() == 1 limits this to the first characteristic update.
                if (seen.size() == 1) {
                    manager.readValueSys(); // queued while the discovery reads still run
                }
            }

            public void onUpdateCharacteristics(ArrayList<CharacteristicInfo> all) {
                seen.add("all " + all.size());
            }
        });
        manager.setDeviceInformationListener(new DeviceInformationListener() {
            public void onUpdateDeviceInformations(ArrayList<String> all) {
                seen.add("info " + all);
            }

            public void onUpdateDeviceInformation(String value) {
                seen.add(value);
            }
        });
        // The single GATT opened by connect; services are attached to its shadow before the
        // connection is announced.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        BluetoothGattService beaconService = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        beaconService.addCharacteristic(characteristic(MAJOR, new byte[]{0, 1}));
        BluetoothGattCharacteristic power = characteristic(POWER, new byte[]{(byte) 0xC5});
        beaconService.addCharacteristic(power);
        BluetoothGattService info = new BluetoothGattService(UartService.DEVICE_INFORMATION, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        info.addCharacteristic(characteristic(UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb"), "Melrelix".getBytes()));
        // a read the stack refuses: it gets no callback
        info.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        info.addCharacteristic(characteristic(UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb"), "V2.1".getBytes()));
        shadowGatt.addDiscoverableService(beaconService);
        shadowGatt.addDiscoverableService(info);
        // Announcing the connection starts discovery and the reads; all six expected entries are
        // recorded by the time this returns.
        shadowGatt.notifyConnection(device.getAddress());
        // The beacon service's position in the discovered list, used as the service index in
        // reports and writes.
        int s = gatt.getServices().indexOf(gatt.getService(SERVICE));
        // Values are reported as uppercase hex by position within the service, then the count. The
        // refused info read adds no string, so only two values remain.
        assertEquals(List.of(s + "/0=0001", s + "/1=C5", "all 2", "Melrelix", "V2.1", "info [Melrelix, V2.1]"), seen);

        manager.write_measured_power("-40", s, 1);
        // -40 as a byte is 256 - 40 = 216, which is 0xD8.
        assertArrayEquals(new byte[]{(byte) 0xD8}, shadowGatt.getLatestWrittenBytes());
        manager.write_majorminor("513", s, 0);
        // 513 = 2 * 256 + 1, written high byte first.
        assertArrayEquals(new byte[]{2, 1}, shadowGatt.getLatestWrittenBytes());
        manager.write_beacon_name("TZ1", s, 0);
        assertArrayEquals("TZ1".getBytes(), shadowGatt.getLatestWrittenBytes());
        manager.unbindService();
        // Unbinding closes the GATT opened by connect.
        assertTrue(shadowGatt.isClosed());
    }

    @Subscribe
    public void on(ConnectionStateChangeEvent e) {
        // Only the third test registers these; newState 2 is STATE_CONNECTED.
        seen.add("state " + e.newState);
    }

    @Subscribe
    public void on(ServicesDiscoveredEvent e) {
        seen.add("discovered");
    }

    @Subscribe
    public void on(CharacteristicReadEvent e) {
        // substring(4, 8) is the 16-bit part of the UUID, fff3 for POWER; status 0 is GATT
        // success, and any other status is tagged failed.
        seen.add("read " + e.characteristic.getUuid().toString().substring(4, 8) + (e.status == 0 ? "" : " failed"));
    }

    @Subscribe
    public void on(CharacteristicWriteEvent e) {
        seen.add("write " + e.characteristic.getUuid().toString().substring(4, 8) + (e.status == 0 ? "" : " failed"));
    }

    /** A device connected through the BLE queue, its services discovered; fff4 can't be read. */
    static BluetoothGatt connected(BaseBleManager ble, String address) {
        ble.connect(RuntimeEnvironment.getApplication(), address);
        // The manager keeps open GATTs in a static map keyed by address, where the test finds this
        // one.
        BluetoothGatt gatt = BaseBleManager.gatts.get(address);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(characteristic(MAJOR, new byte[]{0, 1}));
        service.addCharacteristic(characteristic(POWER, new byte[]{(byte) 0xC5}));
        service.addCharacteristic(new BluetoothGattCharacteristic(UNREADABLE, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(service);
        // Connecting and then discovering produce the state 2 and discovered events, in that
        // order.
        shadowOf(gatt).notifyConnection(address);
        gatt.discoverServices();
        return gatt;
    }

    @Test
    public void bleQueueRunsOneRequestAtATimeAndPostsEachEvent() {
        // EventBus.getDefault() is global, so the registration is undone at the end of the test.
        EventBus.getDefault().register(this);
        String address = "AA:BB:CC:DD:EE:04";
        BaseBleManager ble = BaseBleManager.getInstance();
        BluetoothGatt gatt = connected(ble, address);
        assertEquals(List.of("state 2", "discovered"), seen);
        // the device answers each request when the test lets it
        BluetoothGattCallback queue = shadowOf(gatt).getGattCallback();
        List<Runnable> answers = new ArrayList<>();
        List<String> sent = new ArrayList<>();
        // Replacing the callback holds every answer until the test runs it, so a request stays in
        // flight and the ones behind it stay queued.
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                sent.add(Arrays.toString(c.getValue()));
                answers.add(() -> queue.onCharacteristicWrite(g, c, status));
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                answers.add(() -> queue.onCharacteristicRead(g, c, status));
            }
        });

        ble.readCharacteristic(address, SERVICE, POWER);
        ble.writeCharacteristic(address, SERVICE, MAJOR, new byte[]{0, 7});
        ble.writeCharacteristic(address, SERVICE, MAJOR, new byte[]{0, 8});
        // Only the read has been sent, and none of the three requests has finished.
        assertEquals(2, seen.size());
        for (int i = 0; i < 3; i++) {
            // Each answer finishes one request, and the queue then sends the next request, which
            // adds the next answer; that is why three removals succeed though only one answer
            // exists when the loop starts.
            answers.remove(0).run();
        }
        assertEquals(List.of("read fff3", "write fff2", "write fff2"), seen.subList(2, 5));
        assertEquals(List.of("[0, 7]", "[0, 8]"), sent); // each queued write sends its own value

        // requests the stack refuses end as failed, and the queue goes on
        shadowOf(gatt).setWriteCharacteristicResult(1);
        ble.writeCharacteristic(address, SERVICE, MAJOR, new byte[]{0, 9});
        ble.readCharacteristic(address, SERVICE, UNREADABLE);
        ble.readCharacteristic(address, SERVICE, POWER);
        // Only the POWER read reaches the device: the refused write and read fail at once with
        // their events, so one answer completes all three.
        answers.remove(0).run();
        assertEquals(List.of("write fff2 failed", "read fff4 failed", "read fff3"), seen.subList(5, 8));

        // a disconnect drops the device's requests, the one in flight too, and the next device's run
        ble.readCharacteristic(address, SERVICE, POWER);
        ble.readCharacteristic(address, SERVICE, MAJOR);
        String other = "AA:BB:CC:DD:EE:05";
        connected(ble, other);
        // address still has one read in flight and one queued; disconnecting drops both, and the
        // map loses the entry.
        ble.disconnect(address);
        assertFalse(BaseBleManager.gatts.containsKey(address));
        ble.readCharacteristic(other, SERVICE, POWER);
        // other keeps the manager's own callback, so its read is answered at once, and no events
        // appear for the dropped reads.
        assertEquals(List.of("state 2", "discovered", "read fff3"), seen.subList(8, 11));
        ble.disconnect(other);
        EventBus.getDefault().unregister(this);
    }
}
