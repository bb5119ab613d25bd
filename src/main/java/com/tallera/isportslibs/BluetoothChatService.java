/*
 * Runs one classic Bluetooth RFCOMM link at a time using three worker threads: AcceptThread waits
 * for an incoming connection, ConnectThread dials a device, and ConnectedThread reads and writes
 * the open socket. Each switch between them goes through synchronized methods on this object,
 * which cancel the threads being replaced and post the new state to the Handler. Each thread
 * checks that it is still the current one before clearing shared fields. When a dial fails or a
 * link drops, the service goes back to listening unless stop() has set STATE_NONE.
 */
package com.tallera.isportslibs;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 经典蓝牙串口（RFCOMM/SPP）连接，用于体重秤。
 * 状态变化以 what=1（arg1 为状态）、收到的数据以 what=2（arg1 为字节数，obj 为数据）发给 Handler。
 */
@SuppressLint("MissingPermission")
public class BluetoothChatService {
    private static final String TAG = "BluetoothChatService";
    private static final String NAME = "BluetoothChat";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;

    public static final int STATE_NONE = 0; // 空闲
    public static final int STATE_LISTEN = 1; // 等待连接
    public static final int STATE_CONNECTING = 2; // 正在连接
    public static final int STATE_CONNECTED = 3; // 已连接

    private final BluetoothAdapter mAdapter;
    private final Handler mHandler;
    private AcceptThread mAcceptThread;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    /**
     * Guarded by this object's lock and changed only through setState.
     */
    private int mState;

    public BluetoothChatService(Context context, Handler handler) {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mState = STATE_NONE;
        mHandler = handler;
    }

    private synchronized void setState(int state) {
        mState = state;
        // A message is posted on every call, even when the state has not changed; arg2 is always
        // -1.
        mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    public synchronized int getState() {
        return mState;
    }

    /**
     * 开始等待其他设备连接
     */
    public synchronized void start() {
        // Cancels any dial or open link but keeps an AcceptThread that is already running rather
        // than opening a second server socket.
        cancelConnectThreads();
        if (mAcceptThread == null) {
            mAcceptThread = new AcceptThread();
            mAcceptThread.start();
        }
        setState(STATE_LISTEN);
    }

    /**
     * 连接设备
     */
    public synchronized void connect(BluetoothDevice device, boolean secure) {
        // The AcceptThread keeps running during a dial. If an incoming connection is accepted
        // first, connected() cancels this dial, and the ConnectThread then finds it is no longer
        // current and closes its socket.
        cancelConnectThreads();
        mConnectThread = new ConnectThread(device, secure);
        mConnectThread.start();
        setState(STATE_CONNECTING);
    }

    private synchronized void connected(BluetoothSocket socket) {
        // Callers already hold the lock, because the threads call this from inside synchronized
        // blocks.
        cancelConnectThreads();
        if (mAcceptThread != null) {
            mAcceptThread.cancel();
            mAcceptThread = null;
        }
        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.start();
        setState(STATE_CONNECTED);
    }

    public synchronized void stop() {
        cancelConnectThreads();
        if (mAcceptThread != null) {
            mAcceptThread.cancel();
            mAcceptThread = null;
        }
        setState(STATE_NONE);
    }

    /**
     * 已连接时发送数据
     */
    public void write(byte[] out) {
        ConnectedThread r;
        synchronized (this) {
            if (mState != STATE_CONNECTED) {
                return;
            }
            // The reference is taken under the lock, but the write runs outside it, so a slow
            // write does not block state changes.
            r = mConnectedThread;
        }
        r.write(out);
    }

    /**
     * Every caller is synchronized, so this always runs with the lock held.
     */
    private void cancelConnectThreads() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    /**
     * 连接失败或断开后重新等待连接
     */
    private void connectionEnded() {
        synchronized (this) {
            // After stop() the state is STATE_NONE, so a thread that ends afterwards does not
            // start listening again.
            if (mState == STATE_NONE) {
                return;
            }
        }
        start();
    }

    private class AcceptThread extends Thread {
        private final BluetoothServerSocket mServerSocket;

        AcceptThread() {
            BluetoothServerSocket serverSocket = null;
            try {
                serverSocket = mAdapter.listenUsingInsecureRfcommWithServiceRecord(NAME, SPP_UUID);
            } catch (IOException e) {
                Log.e(TAG, "listen() failed", e);
            }
            // If listening failed, the field is null and run() returns at once, leaving no
            // accepting thread.
            mServerSocket = serverSocket;
        }

        @Override
        public void run() {
            if (mServerSocket == null) {
                return;
            }
            try {
                while (true) {
                    // accept blocks until a device connects or cancel closes the server socket,
                    // which ends the loop with an IOException.
                    BluetoothSocket socket = mServerSocket.accept();
                    synchronized (BluetoothChatService.this) {
                        // A socket is taken only while listening or dialing; otherwise it is
                        // closed and waiting continues.
                        if (mState == STATE_LISTEN || mState == STATE_CONNECTING) {
                            connected(socket);
                            return;
                        }
                    }
                    socket.close();
                }
            } catch (IOException e) {
                Log.d(TAG, "accept ended: " + e.getMessage());
            }
        }

        void cancel() {
            // 中断阻塞的 accept
            interrupt();
            try {
                if (mServerSocket != null) {
                    mServerSocket.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "close() of server failed", e);
            }
        }
    }

    private class ConnectThread extends Thread {
        private final BluetoothSocket mSocket;

        ConnectThread(BluetoothDevice device, boolean secure) {
            BluetoothSocket socket = null;
            try {
                socket = secure ? device.createRfcommSocketToServiceRecord(SPP_UUID)
                        : device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
            } catch (IOException e) {
                Log.e(TAG, "create() failed", e);
            }
            mSocket = socket;
        }

        @Override
        public void run() {
            mAdapter.cancelDiscovery();
            try {
                mSocket.connect();
            } catch (Exception e) {
                Log.e(TAG, "unable to connect", e);
                // On failure the socket is closed. Only the current dial clears itself and goes
                // back to listening; a dial that has been replaced just exits.
                cancel();
                synchronized (BluetoothChatService.this) {
                    if (mConnectThread != this) {
                        return;
                    }
                    mConnectThread = null;
                }
                connectionEnded();
                return;
            }
            synchronized (BluetoothChatService.this) {
                // The dial succeeded but was replaced in the meantime, for example by an accepted
                // connection, so its own socket is closed.
                if (mConnectThread != this) {
                    cancel();
                    return;
                }
                mConnectThread = null;
                // connected() is reentered while this thread already holds the same lock, which
                // Java allows.
                connected(mSocket);
            }
        }

        void cancel() {
            try {
                if (mSocket != null) {
                    mSocket.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "close() of connect socket failed", e);
            }
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket mSocket;
        private InputStream mInStream;
        private OutputStream mOutStream;

        ConnectedThread(BluetoothSocket socket) {
            mSocket = socket;
            try {
                mInStream = socket.getInputStream();
                mOutStream = socket.getOutputStream();
            } catch (IOException e) {
                Log.e(TAG, "temp sockets not created", e);
            }
        }

        @Override
        public void run() {
            byte[] buffer = new byte[1024];
            try {
                while (true) {
                    int bytes = mInStream.read(buffer);
                    // A negative count means the stream has ended.
                    if (bytes < 0) {
                        break;
                    }
                    // Each read is copied into an array of exactly the bytes read, so the Handler
                    // never sees the buffer being overwritten; a 7-byte read posts arg1 = 7 with a
                    // 7-byte array.
                    byte[] data = new byte[bytes];
                    System.arraycopy(buffer, 0, data, 0, bytes);
                    mHandler.obtainMessage(MESSAGE_READ, bytes, -1, data).sendToTarget();
                }
            } catch (IOException e) {
                Log.d(TAG, "disconnected: " + e.getMessage());
            }
            synchronized (BluetoothChatService.this) {
                // A thread cancelled by a switch or by stop() is no longer current and returns
                // without going back to listening.
                if (mConnectedThread != this) {
                    return;
                }
                mConnectedThread = null;
            }
            connectionEnded();
        }

        void write(byte[] buffer) {
            try {
                mOutStream.write(buffer);
                // Each command is flushed as soon as it is written.
                mOutStream.flush();
            } catch (IOException e) {
                Log.e(TAG, "Exception during write", e);
            }
        }

        void cancel() {
            try {
                mSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() of connect socket failed", e);
            }
        }
    }
}
