package com.pelnovik.rehoileriq;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

import timber.log.Timber;

/**
 * Serial link to the oiler. A connect thread opens an RFCOMM socket off the UI thread, then a
 * connected thread reads from it. Everything that happens is reported to the Handler with the
 * BluetoothManager message types.
 */
public class BluetoothDataService
{
    // Serial port profile
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    // Connection states, sent as arg1 of MESSAGE_STATE_CHANGE
    public static final int STATE_NONE = 0;         // not started
    public static final int STATE_LISTEN = 1;       // started, not connected
    public static final int STATE_CONNECTING = 2;   // connect thread running
    public static final int STATE_CONNECTED = 3;    // connected thread running

    // A failed read is retried every READ_RETRY_MS, at most READ_RETRIES times in a row, while the
    // socket still counts as connected (see ConnectedThread.run).
    private static final int READ_RETRY_MS = 50;
    private static final int READ_RETRIES = 40;

    private final BluetoothAdapter mAdapter;
    private final Handler mHandler;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    private int mState = STATE_NONE;

    /**
     * Constructor
     *
     * @param a_oContext Not used: BluetoothManager passes itself, an Activity that is never
     *                   attached, so it cannot give resources.
     * @param a_oHandler Receives the messages; may be null.
     */
    public BluetoothDataService(Context a_oContext, Handler a_oHandler) {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mHandler = a_oHandler;
    }

    /**
     * Return the current connection state.
     */
    public synchronized int getState() {
        return mState;
    }

    private synchronized void setState(int a_oState) {
        Timber.d("setState() " + mState + " -> " + a_oState);
        mState = a_oState;
        send(BluetoothManager.MESSAGE_STATE_CHANGE, a_oState, null, null, null);
    }

    /**
     * Drop any connection or attempt and wait for a new one (listen state).
     */
    public synchronized void start() {
        Timber.d("start()");
        cancelThreads();
        setState(STATE_LISTEN);
    }

    /**
     * Connect to a device in the background.
     *
     * @param a_oDevice The device to connect.
     * @param a_oSecure Secure (authenticated) or insecure RFCOMM socket.
     */
    public synchronized void connect(BluetoothDevice a_oDevice, boolean a_oSecure) {
        Timber.d("connect() " + a_oDevice.getAddress());
        cancelThreads();
        mConnectThread = new ConnectThread(a_oDevice, a_oSecure);
        setState(STATE_CONNECTING);
        mConnectThread.start();
    }

    /**
     * Stop all threads, close the socket and go back to the state none.
     */
    public synchronized void stop() {
        Timber.d("stop()");
        cancelThreads();
        setState(STATE_NONE);
    }

    /**
     * Send bytes to the connected device. Does nothing when not connected.
     *
     * @param a_oBytes The bytes to write.
     */
    public void write(byte[] a_oBytes) {
        ConnectedThread r;
        synchronized (this) {
            if (mState != STATE_CONNECTED) {
                return;
            }
            r = mConnectedThread;
        }
        r.write(a_oBytes);
    }

    // Called by the connect thread once its socket is connected
    private synchronized void connected(BluetoothSocket a_oSocket, BluetoothDevice a_oDevice) {
        Timber.d("connected()");
        cancelThreads();
        try {
            mConnectedThread = new ConnectedThread(a_oSocket);
        } catch (IOException e) {
            Timber.e(e, "connected() no streams");
            close(a_oSocket);
            connectionFailed();
            return;
        }
        // The state is set before the thread runs, so its first failed read finds it connected.
        setState(STATE_CONNECTED);
        mConnectedThread.start();
        send(BluetoothManager.MESSAGE_DEVICE_NAME, 0, null, BluetoothManager.DEVICE_NAME, a_oDevice.getName());
    }

    private synchronized void cancelThreads() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    private void connectionFailed() {
        send(BluetoothManager.MESSAGE_TOAST, 0, null, BluetoothManager.TOAST, "Unable to connect device");
        start();
    }

    private void connectionLost() {
        send(BluetoothManager.MESSAGE_TOAST, 0, null, BluetoothManager.TOAST, "Device connection was lost");
        start();
    }

    // Post a message to the handler, with an optional one-string Bundle
    private void send(int a_oWhat, int a_oArg1, Object a_oObj, String a_oKey, String a_oText) {
        if (mHandler == null) {
            return;
        }
        Message msg = mHandler.obtainMessage(a_oWhat, a_oArg1, -1, a_oObj);
        if (a_oKey != null) {
            Bundle bundle = new Bundle();
            bundle.putString(a_oKey, a_oText);
            msg.setData(bundle);
        }
        mHandler.sendMessage(msg);
    }

    private static void close(BluetoothSocket a_oSocket) {
        try {
            if (a_oSocket != null) {
                a_oSocket.close();
            }
        } catch (IOException e) {
            Timber.e(e, "close() failed");
        }
    }

    /**
     * Opens the socket; connect() blocks until it succeeds or fails.
     */
    private class ConnectThread extends Thread {
        private final BluetoothDevice mDevice;
        private final boolean mSecure;
        private volatile BluetoothSocket mSocket;
        private volatile boolean mCancelled;

        ConnectThread(BluetoothDevice a_oDevice, boolean a_oSecure) {
            super("ConnectThread");
            mDevice = a_oDevice;
            mSecure = a_oSecure;
        }

        @Override
        public void run() {
            try {
                // Discovery slows a connection down
                if (mAdapter != null) {
                    mAdapter.cancelDiscovery();
                }
                mSocket = mSecure ? mDevice.createRfcommSocketToServiceRecord(SPP_UUID)
                                  : mDevice.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
                if (mCancelled) {
                    throw new IOException("cancelled");
                }
                mSocket.connect();
            } catch (IOException | RuntimeException e) {
                // RuntimeException covers a SecurityException for a missing permission.
                Timber.e(e, "ConnectThread failed");
                close(mSocket);
                // After cancel the service has already moved on: no toast, no new state. cancel()
                // runs under the service lock, so checking under it too leaves no gap.
                synchronized (BluetoothDataService.this) {
                    if (!mCancelled) {
                        connectionFailed();
                    }
                }
                return;
            }
            synchronized (BluetoothDataService.this) {
                if (mCancelled) {
                    close(mSocket);
                    return;
                }
                // Done: connected() must not cancel, and with it close, this socket.
                mConnectThread = null;
                connected(mSocket, mDevice);
            }
        }

        void cancel() {
            mCancelled = true;
            close(mSocket);
        }
    }

    /**
     * Reads the connected socket and hands every chunk to the handler; writes go out on it too.
     */
    private class ConnectedThread extends Thread {
        private final BluetoothSocket mSocket;
        private final InputStream mInStream;
        private final OutputStream mOutStream;
        private volatile boolean mCancelled;

        ConnectedThread(BluetoothSocket a_oSocket) throws IOException {
            super("ConnectedThread");
            mSocket = a_oSocket;
            mInStream = a_oSocket.getInputStream();
            mOutStream = a_oSocket.getOutputStream();
        }

        @Override
        public void run() {
            byte[] buffer = new byte[1024];
            int failures = 0;
            while (!mCancelled) {
                try {
                    int bytes = mInStream.read(buffer);
                    if (bytes < 0) {
                        throw new IOException("end of stream");
                    }
                    failures = 0;
                    send(BluetoothManager.MESSAGE_READ, bytes, Arrays.copyOf(buffer, bytes), null, null);
                } catch (IOException e) {
                    // On a device a failed read means the link is gone, yet the socket still says
                    // connected until it is closed. Robolectric's piped streams fail the same way
                    // while the far end's last writing thread has ended, and work again once a
                    // live thread writes. So retry a while, then give up.
                    if (!mCancelled && mSocket.isConnected() && BluetoothDataService.this.getState() == STATE_CONNECTED
                            && ++failures <= READ_RETRIES) {
                        try {
                            Thread.sleep(READ_RETRY_MS);
                        } catch (InterruptedException x) {
                            // cancel() interrupts; the loop checks mCancelled
                        }
                        continue;
                    }
                    synchronized (BluetoothDataService.this) {
                        if (!mCancelled) {
                            Timber.e(e, "ConnectedThread read failed");
                            connectionLost();
                        }
                    }
                    break;
                }
            }
        }

        void write(byte[] a_oBytes) {
            try {
                mOutStream.write(a_oBytes);
                // Wakes a piped reader at once instead of after its one second wait
                mOutStream.flush();
                send(BluetoothManager.MESSAGE_WRITE, a_oBytes.length, a_oBytes, null, null);
            } catch (IOException e) {
                Timber.e(e, "ConnectedThread write failed");
            }
        }

        void cancel() {
            mCancelled = true;
            close(mSocket);
            // A read on Robolectric's piped stream ignores close() but ends on an interrupt.
            interrupt();
        }
    }
}
