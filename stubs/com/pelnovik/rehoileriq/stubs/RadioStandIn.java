package com.pelnovik.rehoileriq.stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the phone's Bluetooth radio neighbourhood: a Robolectric shadow of the adapter
 * whose discovery finds one chain oiler, as the radio would. Registered for all tests with
 * robolectric.properties: shadows=com.pelnovik.rehoileriq.stubs.RadioStandIn
 *
 * Like a real scan it answers later: startDiscovery posts to the main looper, so the broadcasts
 * ACTION_FOUND (unless the oiler is out of range) and ACTION_DISCOVERY_FINISHED go out when a test
 * idles it (shadowOf(Looper.getMainLooper()).idle()). A discovery cancelled before then sends
 * nothing.
 */
@Implements(BluetoothAdapter.class)
public class RadioStandIn extends ShadowBluetoothAdapter {
    public static final String OILER_ADDRESS = "00:11:22:33:44:55";
    public static final String OILER_NAME = "Chain oiler";

    /**
     * Whether discovery finds the oiler. Robolectric does not reset it: a test that sets it to
     * false sets it back to true (e.g. in @After).
     */
    public static boolean oilerInRange = true;

    @Implementation
    @Override
    protected boolean startDiscovery() {
        super.startDiscovery();
        new Handler(Looper.getMainLooper()).post(this::finishDiscovery);
        return true;
    }

    private void finishDiscovery() {
        if (!isDiscovering()) {
            return;
        }
        Context app = RuntimeEnvironment.getApplication();
        if (oilerInRange) {
            BluetoothDevice oiler = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(OILER_ADDRESS);
            shadowOf(oiler).setName(OILER_NAME);
            app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, oiler));
        }
        super.cancelDiscovery();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
    }
}
