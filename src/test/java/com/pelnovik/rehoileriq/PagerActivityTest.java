package com.pelnovik.rehoileriq;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvebex.gauges.ScArcGauge;
import com.pelnovik.rehoileriq.stubs.OilerStandIn;
import com.pelnovik.rehoileriq.stubs.RadioStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4 to 7 of JOBS.md: the device screen, its quick access page and the Bluetooth link. */
@RunWith(RobolectricTestRunner.class)
public class PagerActivityTest {
    private ActivityController<MainActivity> main;
    private ActivityController<PagerActivity> pager;
    private OilerStandIn oiler;

    @After
    public void tearDown() {
        if (pager != null && !pager.get().isDestroyed()) pager.pause().stop().destroy();
        if (main != null) main.pause().stop().destroy();
        if (oiler != null) oiler.stop();
    }

    @Test
    public void testDeviceLoadsItsDefaultsOffline() {
        PagerActivity a = open("IQ10");
        String defaults = OilerParameter.DefaultParameterString(10);
        assertEquals(defaults, PagerActivity.mOilerParameter.OilerParameterString);
        assertEquals(defaults, PagerActivity.mOilerParameterBackup.OilerParameterString);
        assertEquals("Test device IQ10", a.getSupportActionBar().getTitle());
        assertEquals(defaults, text(a, R.id.ParameterString));
        assertEquals(0, BluetoothManager.getInstance().getState());
    }

    @Test
    public void oilerConnectsLoadsAndDisconnectsOnLeave() throws Exception {
        oiler = OilerStandIn.start();
        PagerActivity a = open(RadioStandIn.OILER_ADDRESS);
        String s = OilerParameter.OilerParameterStringDefault11;
        until(() -> s.equals(PagerActivity.mOilerParameterBackup.OilerParameterString));
        assertEquals(s, PagerActivity.mOilerParameter.OilerParameterString);
        assertTrue(oiler.awaitCommands(1, 1000));
        assertEquals(Arrays.asList("9"), oiler.commands());
        assertEquals(s, text(a, R.id.ParameterString));
        assertTrue(text(a, R.id.comment).endsWith("2095 / 10000"));
        pager.pause().stop().destroy();
        assertEquals(0, BluetoothManager.getInstance().getState());
    }

    @Test
    public void quickAccessShowsOilAndVoltageGauges() {
        PagerActivity a = open("IQ11");
        ScArcGauge oil = a.findViewById(R.id.gaugeOil);
        ScArcGauge voltage = a.findViewById(R.id.gaugeVoltage);
        // 2095 of 10000 pumps used: 79 % left
        assertEquals(79f, oil.getHighValue(), 0f);
        assertEquals(oil.percentageToAngle(79f), a.<ImageView>findViewById(R.id.indicatorOil).getRotation(), 0.01f);
        assertEquals(a.getString(R.string.quick_pumpcount) + "\n2095 / 10000", text(a, R.id.comment));
        assertEquals(13f, voltage.getHighValue(), 0.001f);
        // 13 V on the 6 to 16 V scale is 70 %
        assertEquals(voltage.percentageToAngle(70f), a.<ImageView>findViewById(R.id.indicatorVoltage).getRotation(), 0.01f);
        assertTrue(text(a, R.id.commentVoltage).matches(a.getString(R.string.voltage) + " 13[.,]0V"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.frameVoltageGauge).getVisibility());
    }

    @Test
    public void version8DisablesButtonsAndHidesIq10Settings() {
        PagerActivity a = open("IQ8");
        for (int id : new int[]{R.id.buttonStandardMode, R.id.buttonRainMode, R.id.buttonOffroadMode,
                R.id.buttonTestPump, R.id.buttonTestPumpLoop}) {
            assertFalse(a.findViewById(id).isEnabled());
        }
        assertTrue(a.findViewById(R.id.buttonImpulseDisplay).isEnabled());
        assertEquals(View.VISIBLE, a.findViewById(R.id.frameOilGauge).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.frameVoltageGauge).getVisibility());
        for (int id : new int[]{R.id.rowIQ10_1, R.id.rowIQ10_2, R.id.rowIQ10_3}) {
            assertEquals(View.GONE, a.findViewById(id).getVisibility());
        }
        assertEquals("Processor: ATmega168,200, Version: 8.01", text(a, R.id.Version));
    }

    @Test
    public void modeAndPumpButtonsSendTheirCommands() throws Exception {
        oiler = OilerStandIn.start();
        PagerActivity a = open(RadioStandIn.OILER_ADDRESS);
        until(() -> PagerActivity.mOilerParameter.IQVersion == 11);
        for (int id : new int[]{R.id.buttonStandardMode, R.id.buttonRainMode, R.id.buttonOffroadMode,
                R.id.buttonTestPump, R.id.buttonImpulseDisplay}) {
            a.findViewById(id).performClick();
        }
        assertTrue(oiler.awaitCommands(7, 3000));
        assertEquals(Arrays.asList("9", "15", "13", "14", "18", "9", "19"), oiler.commands());
    }

    @Test
    public void pumpLoopOnTestDeviceCountsUntilCancel() throws Exception {
        PagerActivity a = open("IQ10");
        a.findViewById(R.id.buttonTestPumpLoop).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(R.id.message);
        // 2095 at start, TankVolumen / 20 = 500 more a second
        until(() -> message.getText().toString().endsWith(" 2595"));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // the loop ends after its last update
        until(() -> message.getText().toString().endsWith(" " + PagerActivity.mOilerParameter.Pumpvorgaenge));
        int count = PagerActivity.mOilerParameter.Pumpvorgaenge;
        assertEquals((int) ((1 - count / 10000.0) * 100), ((ScArcGauge) a.findViewById(R.id.gaugeOil)).getHighValue(), 0f);
        Thread.sleep(1100);
        assertEquals(count, PagerActivity.mOilerParameter.Pumpvorgaenge);
    }

    @Test
    public void failedConnectionToastsAndShowsNotConnected() throws Exception {
        // Robolectric's socket fails connect() once closed
        BluetoothAdapter.getDefaultAdapter().getRemoteDevice(RadioStandIn.OILER_ADDRESS)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")).close();
        PagerActivity a = open(RadioStandIn.OILER_ADDRESS);
        until(() -> "Unable to connect device".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(BluetoothDataService.STATE_LISTEN, BluetoothManager.getInstance().getState());
        assertEquals(a.getString(R.string.not_connected), text(a, R.id.comment));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.frameOilGauge).getVisibility());
        a.findViewById(R.id.buttonRainMode).performClick();
        assertEquals(a.getString(R.string.not_connected), ShadowToast.getTextOfLatestToast());
    }

    // Starts the app from the launcher, scans for a real address and taps the device's entry
    private PagerActivity open(String id) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        if (!id.startsWith("IQ")) {
            main.get().findViewById(R.id.fab).performClick();
        }
        idle();
        RecyclerView list = main.get().findViewById(R.id.devices);
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            if (id.equals(((TextView) card.findViewById(R.id.deviceAddress)).getText().toString())) {
                card.performClick();
            }
        }
        pager = Robolectric.buildActivity(PagerActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        idle();
        return pager.get();
    }

    private static String text(PagerActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        for (idle(); !done.getAsBoolean(); idle()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
