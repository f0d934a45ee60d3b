package com.pelnovik.rehoileriq.stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.pelnovik.rehoileriq.OilerParameter;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the chain oiler at the far end of the serial link: it sits on the RFCOMM socket
 * that Robolectric shares between all devices, notes every command the app sends (each ends with
 * '\r') and answers the Load command "9" with its parameter string and "\r\n".
 *
 * One long-lived thread does both the reading and the answering: a piped stream fails for its
 * reader once the thread that last wrote to it has ended. Robolectric hands out a new shared
 * socket for each test, so a test starts its own stand-in and stops it when done.
 */
public class OilerStandIn {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final String mParameterString;
    private final PipedInputStream mFromApp;
    private final PipedOutputStream mToApp;
    private final List<String> mCommands = new ArrayList<>();
    private final Thread mThread = new Thread(this::run, "OilerStandIn");
    private volatile boolean mStopped;

    private OilerStandIn(BluetoothSocket a_oSocket, String a_oParameterString) {
        mParameterString = a_oParameterString;
        mFromApp = shadowOf(a_oSocket).getOutputStreamSink();
        mToApp = shadowOf(a_oSocket).getInputStreamFeeder();
    }

    /**
     * Start an oiler answering with OilerParameter.OilerParameterStringDefault11.
     */
    public static OilerStandIn start() {
        return start(OilerParameter.OilerParameterStringDefault11);
    }

    /**
     * Start an oiler answering Load with the given parameter string.
     */
    public static OilerStandIn start(String a_oParameterString) {
        try {
            BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter()
                    .getRemoteDevice(RadioStandIn.OILER_ADDRESS).createRfcommSocketToServiceRecord(SPP_UUID);
            OilerStandIn oiler = new OilerStandIn(socket, a_oParameterString);
            oiler.mThread.setDaemon(true);
            oiler.mThread.start();
            return oiler;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * End the thread.
     */
    public void stop() {
        mStopped = true;
        mThread.interrupt();
        try {
            mThread.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The commands received so far, in order, without their '\r'.
     */
    public List<String> commands() {
        synchronized (mCommands) {
            return new ArrayList<>(mCommands);
        }
    }

    /**
     * Wait until at least a_oCount commands arrived.
     *
     * @return False if they did not within a_oTimeoutMs.
     */
    public boolean awaitCommands(int a_oCount, long a_oTimeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + a_oTimeoutMs;
        synchronized (mCommands) {
            while (mCommands.size() < a_oCount) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                mCommands.wait(left);
            }
            return true;
        }
    }

    private void run() {
        StringBuilder command = new StringBuilder();
        byte[] buffer = new byte[256];
        while (!mStopped) {
            int bytes;
            try {
                bytes = mFromApp.read(buffer);
            } catch (IOException e) {
                // Also "Write end dead" while the app's last writing thread has ended: try again.
                bytes = 0;
            }
            if (bytes <= 0) {
                pause();
                continue;
            }
            for (int i = 0; i < bytes; i++) {
                char c = (char) buffer[i];
                if (c != '\r') {
                    command.append(c);
                    continue;
                }
                // Answer before noting the command, so a test that saw it knows the answer is sent.
                if (command.toString().equals("9")) {
                    answer(mParameterString + "\r\n");
                }
                synchronized (mCommands) {
                    mCommands.add(command.toString());
                    mCommands.notifyAll();
                }
                command.setLength(0);
            }
        }
    }

    private void answer(String a_oText) {
        try {
            mToApp.write(a_oText.getBytes());
            // Wakes the app's reader at once instead of after its one second wait
            mToApp.flush();
        } catch (IOException e) {
            // Nobody reads (any more), e.g. the app disconnected
        }
    }

    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // stop() interrupts; the loop checks mStopped
        }
    }
}
