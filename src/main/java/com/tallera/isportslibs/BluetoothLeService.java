/*
 * Runs as a bound service that holds one GATT connection to the band and turns its events into
 * broadcasts. connect opens a connection or reuses the current one. The callback marks the link as
 * connected, starts service discovery, and then reports whether the UART service has both its
 * write and notify characteristics. Commands from writeData go through a FIFO queue and are sent
 * one at a time, each next one started from onCharacteristicWrite; notifications arrive as
 * ACTION_DATA_AVAILABLE with the raw bytes in EXTRA_DATA.
 */
package com.tallera.isportslibs;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * 手环 BLE 连接服务：通过 GATT 串口（一个写特征、一个通知特征）收发数据，
 * 连接状态和收到的数据以 com.ble.activity.* 广播通知 BleParentActivity。
 */
@SuppressLint("NewApi")
public class BluetoothLeService extends Service {
    private static final String TAG = "BluetoothLeService";
    public static final String ACTION_GATT_CONNECTED = "com.ble.activity.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.ble.activity.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.ble.activity.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "com.ble.activity.ACTION_DATA_AVAILABLE";
    public static final String DEVICE_DOES_NOT_SUPPORT_UART = "com.ble.activity.DEVICE_DOES_NOT_SUPPORT_UART";
    public static final String EXTRA_DATA = "com.ble.activity.EXTRA_DATA";

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Address of the last connectGatt call, used to decide whether mBluetoothGatt can be reused.
     */
    private String mBluetoothDeviceAddress;
    private boolean mConnected = false;
    // BLE 同一时间只能有一个写操作，指令排队，上一条写完再写下一条
    private final LinkedList<byte[]> mWriteQueue = new LinkedList<byte[]>();
    /**
     * True while a written command is waiting for its onCharacteristicWrite; read and written only
     * while holding the mWriteQueue lock.
     */
    private boolean mWriting = false;

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Any unbind releases the GATT connection and clears the pending commands.
        close();
        return super.onUnbind(intent);
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mConnected = true;
                broadcastUpdate(ACTION_GATT_CONNECTED);
                Log.i(TAG, "Connected to GATT server, discovering services");
                // Discovery runs on every connect, and its result arrives in onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mConnected = false;
                // Pending commands are dropped and mWriting is cleared, so the first writeData
                // after a reconnect is sent at once.
                clearWriteQueue();
                broadcastUpdate(ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.w(TAG, "onServicesDiscovered received: " + status);
            } else if (getCharacteristic(gatt, SampleGattAttributes.UART_WRITE) == null
                    || getCharacteristic(gatt, SampleGattAttributes.UART_NOTIFY) == null) {
                // Discovery worked, but the UART service or one of its two characteristics is
                // missing.
                broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
            } else {
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            synchronized (mWriteQueue) {
                // mWriting is cleared whatever the status is, so a failed write still lets the
                // next command go out.
                mWriting = false;
            }
            writeNext();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            final Intent intent = new Intent(ACTION_DATA_AVAILABLE);
            // The raw notified bytes go into the broadcast unchanged.
            intent.putExtra(EXTRA_DATA, characteristic.getValue());
            sendBroadcast(intent);
        }
    };

    private void broadcastUpdate(final String action) {
        sendBroadcast(new Intent(action));
    }

    /**
     * 初始化蓝牙适配器
     *
     * @return 失败返回 false
     */
    public boolean initialize() {
        // The adapter is fetched once; later calls just report whether it was found.
        if (mBluetoothAdapter == null) {
            BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }
        return mBluetoothAdapter != null;
    }

    /**
     * 连接手环，结果由 ACTION_GATT_CONNECTED 广播通知
     */
    public boolean connect(final String address) {
        if (mBluetoothAdapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        // 之前连接过的设备，尝试重连
        if (address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
            // For the same address, the existing GATT object is reconnected, and the result says
            // whether that attempt started.
            return mBluetoothGatt.connect();
        }
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (mBluetoothGatt != null) {
            // For a different address, the old connection is closed first, so only one GATT client
            // is kept.
            mBluetoothGatt.close();
        }
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        mBluetoothDeviceAddress = address;
        return mBluetoothGatt != null;
    }

    public void disconnect() {
        if (mBluetoothGatt != null) {
            // The GATT object is kept after disconnecting, so connect with the same address can
            // reuse it; close releases it.
            mBluetoothGatt.disconnect();
        }
    }

    /**
     * 释放 GATT 资源
     */
    public void close() {
        if (mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.close();
        mBluetoothGatt = null;
        mBluetoothDeviceAddress = null;
        mConnected = false;
        clearWriteQueue();
    }

    public boolean isConnected() {
        return mConnected;
    }

    /**
     * 向手环写一条指令
     */
    public void writeData(byte[] data) {
        synchronized (mWriteQueue) {
            mWriteQueue.add(data);
            // A command is queued, and sending starts only when nothing is outstanding. For
            // example, with three quick calls the first is written at once, and the second and
            // third are each sent from the callback of the one before.
            if (mWriting) {
                return;
            }
        }
        writeNext();
    }

    private void writeNext() {
        final BluetoothGatt gatt = mBluetoothGatt;
        BluetoothGattCharacteristic characteristic = getCharacteristic(gatt, SampleGattAttributes.UART_WRITE);
        synchronized (mWriteQueue) {
            byte[] data = mWriteQueue.poll();
            // With an empty queue or no write characteristic, the sender goes idle; in the second
            // case the command just polled is dropped.
            if (data == null || characteristic == null) {
                mWriting = false;
                return;
            }
            mWriting = true;
            characteristic.setValue(data);
            // If the stack refuses the write, no callback follows, so mWriting is cleared here.
            // The commands left in the queue wait for the next writeData.
            if (!gatt.writeCharacteristic(characteristic)) {
                Log.w(TAG, "writeCharacteristic failed");
                mWriting = false;
            }
        }
    }

    private void clearWriteQueue() {
        synchronized (mWriteQueue) {
            mWriteQueue.clear();
            mWriting = false;
        }
    }

    /**
     * 打开或关闭通知特征的通知
     */
    public void EnableNotify(boolean enable) {
        // If there is no connection or no UART service, the lookup returns null and the same
        // unsupported broadcast is sent.
        BluetoothGattCharacteristic characteristic = getCharacteristic(mBluetoothGatt, SampleGattAttributes.UART_NOTIFY);
        if (characteristic == null) {
            broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
            return;
        }
        // Both steps are needed: setCharacteristicNotification routes notifications to the
        // callback on the phone, and writing the config descriptor tells the band to send them.
        mBluetoothGatt.setCharacteristicNotification(characteristic, enable);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor != null) {
            descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }

    /**
     * Returns null when there is no connection or the UART service has not been discovered.
     */
    private static BluetoothGattCharacteristic getCharacteristic(BluetoothGatt gatt, UUID uuid) {
        if (gatt == null) {
            return null;
        }
        BluetoothGattService service = gatt.getService(SampleGattAttributes.UART_SERVICE);
        return service == null ? null : service.getCharacteristic(uuid);
    }

    /**
     * 已发现的 GATT 服务，未连接时为 null
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        if (mBluetoothGatt == null) {
            return null;
        }
        // The list is empty until discovery has finished.
        return mBluetoothGatt.getServices();
    }
}
