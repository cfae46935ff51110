/*
 * Runs reads and writes on connected Bluetooth LE devices one at a time and passes every result on
 * as an EventBus event. Connected clients are kept in a static map keyed by device address. Read
 * and write calls look up the characteristic on the client for that address and put a request on a
 * single queue shared by all devices. Only the head request is in flight. Each read, write or
 * descriptor callback posts its event and then removes the head and starts the next one.
 * Disconnecting closes the client, removes it from the map and drops that device's queued
 * requests.
 */
package com.melrelix.device.baseblelibaray;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import com.melrelix.device.baseblelibaray.event.CharacteristicChangedEvent;
import com.melrelix.device.baseblelibaray.event.CharacteristicReadEvent;
import com.melrelix.device.baseblelibaray.event.CharacteristicWriteEvent;
import com.melrelix.device.baseblelibaray.event.DescriptorReadEvent;
import com.melrelix.device.baseblelibaray.event.DescriptorWriteEvent;
import com.melrelix.device.baseblelibaray.event.ConnectionStateChangeEvent;
import com.melrelix.device.baseblelibaray.event.ReadRemoteRssiEvent;
import com.melrelix.device.baseblelibaray.event.ReliableWriteCompletedEvent;
import com.melrelix.device.baseblelibaray.event.ServicesDiscoveredEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class BaseBleManager {

    /**
     * Created on the first call to getInstance; later calls return the same object.
     */
    private static BaseBleManager instance;
    /**
     * One client per address, added by connect and removed by disconnect. Each request runs on the
     * client stored under its own address when it reaches the head of the queue.
     */
    public static HashMap<String, BluetoothGatt> gatts = new HashMap<>();
    /**
     * The head is the request in flight and the rest wait behind it. The queue is changed only
     * inside the synchronized methods, so adding, completing and dropping requests never
     * interleave.
     */
    private final Queue<Request> requests = new LinkedList<Request>();

    private BaseBleManager() {
    }

    public static BaseBleManager getInstance() {
        if (instance == null) {
            instance = new BaseBleManager();
        }
        return instance;
    }

    //gatt队列
    private synchronized void enqueue(final Request request) {
        // When the stack refuses to start a request, execute calls the matching callback at once,
        // and that callback re-enters processNext on the same monitor. Java monitors are
        // reentrant, so the refused head is removed and the next request starts before enqueue
        // returns.
        requests.add(request);
        // A size of 1 means nothing was in flight, so this request starts now. Otherwise it waits
        // until processNext runs after the current head completes.
        if (requests.size() == 1) {
            Request head = requests.peek();
            head.execute(gatts.get(head.address));
        }
    }

    //gatt继续执行
    private synchronized void processNext() {
        // Every read, write or descriptor callback reaches this method. A callback of those kinds
        // that arrives while the queue is empty therefore throws.
        if (requests.isEmpty()) {
            throw new RuntimeException("No active request in processNext()");
        }
        // The head is removed before the next one starts, so the queue size again shows whether a
        // request is in flight.
        requests.remove();
        if (!requests.isEmpty()) {
            Request request = requests.peek();
            String address = request.address;
            // Requests for different devices share this queue, so at most one request runs at a
            // time across all devices.
            request.execute(gatts.get(address));
        }
    }

    /**
     * Connect  device
     *
     * @param context
     * @param address
     */
    public void connect(Context context, String address) {
        // autoConnect is false, so this is a direct, one-shot connection attempt. Connecting again
        // to the same address first closes the stored gatt.
        disconnect(address);
        // getRemoteDevice throws IllegalArgumentException for a malformed address. Every
        // connection shares gattCallback, and each event carries its gatt so subscribers can tell
        // devices apart.
        BluetoothGatt gatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address).connectGatt(context, false, gattCallback);
        // The client is stored at once, before the link is up. The outcome of the connection
        // arrives only as a ConnectionStateChangeEvent.
        gatts.put(address, gatt);
    }

    /**
     * Queue request
     *
     * @param type           request type
     * @param characteristic character
     * @param address        device address
     */
    public void queueRequest(RequestType type, BluetoothGattCharacteristic characteristic, String address) {
        // No value or descriptor is set here. A WRITE_CHARACTERISTIC request queued this way sends
        // whatever value the characteristic already holds.
        enqueue(new Request(type, characteristic, address));
    }

    /**
     * Disconnect device
     *
     * @param address device address
     */
    public void disconnect(String address) {
        // An address with no stored client makes this call do nothing.
        BluetoothGatt gatt = gatts.get(address);
        if (gatt != null) {
            // close releases the client. The entry is removed afterwards, so later read and write
            // calls for this address do nothing, and its queued requests are dropped: a closed
            // client answers none of them.
            gatt.disconnect();
            gatt.close();
            gatts.remove(address);
            dropRequests(address);
        }
    }

    //断开的设备的请求出队；在途的是它的，就像它完成了一样执行下一个
    private synchronized void dropRequests(String address) {
        // The head stays in the queue during the loop so that processNext can remove it and start
        // the next request. Example: with [A read in flight, B write, A write], disconnecting A
        // first removes the A write and then processNext removes the A read and starts the B
        // write.
        Request head = requests.peek();
        for (Iterator<Request> it = requests.iterator(); it.hasNext(); ) {
            Request request = it.next();
            if (request != head && request.address.equals(address)) {
                it.remove();
            }
        }
        if (head != null && head.address.equals(address)) {
            processNext();
        }
    }

    public void readCharacteristic(String address, UUID service_uuid, UUID characteristic_uuid){
        BluetoothGatt gatt = gatts.get(address);
        if (gatt != null) {
            // getService finds a service only after service discovery has finished on this client.
            // Before then, and for an unknown address, the call returns without queuing anything.
            BluetoothGattService service = gatt.getService(service_uuid);
            if (service == null) {
                return;
            }
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristic_uuid);
            if (characteristic == null) {
                return;
            }
            queueRequest(BaseBleManager.RequestType.READ_CHARACTERISTIC, characteristic, address);
        }
    }

    public void writeCharacteristic(String address, UUID service_uuid, UUID characteristic_uuid, byte[] value) {
        BluetoothGatt gatt = gatts.get(address);
        if (gatt != null) {
            BluetoothGattService service = gatt.getService(service_uuid);
            if (service == null) {
                return;
            }
            // A characteristic missing from the service also ends the call silently, so the caller
            // gets no event at all.
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristic_uuid);
            if (characteristic == null) {
                return;
            }
            // The value is kept with this request and set on the characteristic when the request
            // reaches the head of the queue, so each queued write sends its own value.
            Request request = new Request(BaseBleManager.RequestType.WRITE_CHARACTERISTIC, characteristic, address);
            request.value = value;
            enqueue(request);
        }
    }

    /**
     * Bluetooth callback
     */
    BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        // Notifications are not replies to queued requests, so they post an event and leave the
        // queue alone.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Log.e("tag","onCharacteristicChanged");
            EventBus.getDefault().post(new CharacteristicChangedEvent(gatt, characteristic));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            EventBus.getDefault().post(new CharacteristicReadEvent(gatt, characteristic, status));
            // The event is posted before the next request starts.
            processNext();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            EventBus.getDefault().post(new CharacteristicWriteEvent(gatt, characteristic, status));
            processNext();
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Connection changes, RSSI reads, reliable-write completion and service discovery are
            // never queued by this class, so like notifications they do not advance the queue.
            EventBus.getDefault().post(new ConnectionStateChangeEvent(gatt, status, newState));
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            EventBus.getDefault().post(new DescriptorReadEvent(gatt, descriptor, status));
            processNext();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            EventBus.getDefault().post(new DescriptorWriteEvent(gatt, descriptor, status));
            processNext();
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            EventBus.getDefault().post(new ReadRemoteRssiEvent(gatt, rssi, status));

        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            EventBus.getDefault().post(new ReliableWriteCompletedEvent(gatt, status));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            EventBus.getDefault().post(new ServicesDiscoveredEvent(gatt, status));
        }
    };

    public enum RequestType {
        READ_CHARACTERISTIC,
        READ_DESCRIPTOR,
        WRITE_CHARACTERISTIC,
        WRITE_DESCRIPTOR,
    }

    /**
     * Non-static so execute can call the enclosing manager's gattCallback when a start is refused.
     */
    public class Request {
        final RequestType type;

        /**
         * Read only by READ_DESCRIPTOR and WRITE_DESCRIPTOR requests. The constructor does not set
         * it.
         */
        BluetoothGattDescriptor descriptor;
        BluetoothGattCharacteristic characteristic;
        /**
         * Used only by WRITE_CHARACTERISTIC. When it is null, the characteristic keeps its current
         * value.
         */
        byte[] value;
        private String address;

        public Request(RequestType type, BluetoothGattCharacteristic characteristic, String address) {
            this.type = type;
            this.characteristic = characteristic;
            this.address = address;
        }

        /**
         * When the stack refuses to start the request, no callback will come for it, so it
         * completes here as failed: its event is posted with GATT_FAILURE and the queue moves on.
         */
        public void execute(BluetoothGatt gatt) {
            // The client passed in comes from the map for this request's address.
            switch (type) {
                case READ_CHARACTERISTIC:
                    if (!gatt.readCharacteristic(characteristic)) {
                        gattCallback.onCharacteristicRead(gatt, characteristic, BluetoothGatt.GATT_FAILURE);
                    }
                    break;
                case READ_DESCRIPTOR:
                    if (!gatt.readDescriptor(descriptor)) {
                        gattCallback.onDescriptorRead(gatt, descriptor, BluetoothGatt.GATT_FAILURE);
                    }
                    break;
                case WRITE_CHARACTERISTIC:
                    if (value != null) {
                        characteristic.setValue(value);
                    }
                    if (!gatt.writeCharacteristic(characteristic)) {
                        gattCallback.onCharacteristicWrite(gatt, characteristic, BluetoothGatt.GATT_FAILURE);
                    }
                    break;
                case WRITE_DESCRIPTOR:
                    if (!gatt.writeDescriptor(descriptor)) {
                        gattCallback.onDescriptorWrite(gatt, descriptor, BluetoothGatt.GATT_FAILURE);
                    }
                    break;
            }
        }
    }
}
