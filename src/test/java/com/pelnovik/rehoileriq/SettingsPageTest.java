package com.pelnovik.rehoileriq;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.pelnovik.rehoileriq.stubs.OilerStandIn;
import com.pelnovik.rehoileriq.stubs.RadioStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8 to 10 of JOBS.md: the settings page of the device screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPageTest {
    private ActivityController<MainActivity> main;
    private ActivityController<PagerActivity> pager;
    private OilerStandIn oiler;
    private PagerActivity a;

    @After
    public void tearDown() {
        if (pager != null) pager.pause().stop().destroy();
        if (main != null) main.pause().stop().destroy();
        if (oiler != null) oiler.stop();
    }

    @Test
    public void fieldsShowParametersAndEditsRecalculate() {
        open("IQ10");
        assertEquals("Version: 10.0", text(R.id.Version));
        assertEquals(OilerParameter.OilerParameterStringDefault10, text(R.id.ParameterString));
        assertEquals("1880", text(R.id.radumfangInput));
        assertEquals("10000", text(R.id.tankvolumenInput));
        assertEquals(View.VISIBLE, a.findViewById(R.id.rowIQ10_2).getVisibility());
        // wheel 2000 mm, oiling every 1000 m: 500 turns; then every 1500 m: 750
        edit(R.id.radumfangInput, "2000", R.id.abstandOelInput);
        assertEquals("500", text(R.id.radumdrehungOelInput));
        edit(R.id.abstandOelInput, "1500", R.id.radumfangInput);
        assertEquals("750", text(R.id.radumdrehungOelInput));
        a.findViewById(R.id.reedkontaktOnOff).performClick();
        assertEquals("0", text(R.id.zeitReedkontaktInput));
        a.findViewById(R.id.reedkontaktOnOff).performClick();
        assertEquals("8", text(R.id.zeitReedkontaktInput));
        Switch emergency = a.findViewById(R.id.notbetriebOnOff);
        Switch time = a.findViewById(R.id.zeitbetriebOnOff);
        assertTrue(emergency.isChecked());
        time.performClick();
        assertFalse(emergency.isChecked());
        emergency.performClick();
        assertFalse(time.isChecked());
        assertTrue(PagerActivity.mOilerParameter.NotBetrieb && !PagerActivity.mOilerParameter.ZeitBetrieb);
    }

    @Test
    public void writeSendsOnlyChangedValuesAsPairsThenLoad() throws Exception {
        openOiler();
        set(R.id.leuchtdauerLEDInput, "900");
        set(R.id.radumfangInput, "2000");
        a.findViewById(R.id.buttonWriteDevice).performClick();
        assertEquals(900, PagerActivity.mOilerParameter.LedTime);
        assertEquals(2000, PagerActivity.mOilerParameterBackup.Radumfang);
        assertTrue(oiler.awaitCommands(10, 3000));
        // wheel circumference, oiling distance, wheel turns (1000 m / 2 m), LED time, Load
        assertEquals(Arrays.asList("9", "10", "2000", "11", "1000", "3", "500", "4", "900", "9"), oiler.commands());
    }

    @Test
    public void writeWithAFieldNotANumberKeepsTheLoadedValues() {
        open("IQ10");
        set(R.id.leuchtdauerLEDInput, "900");
        set(R.id.tankvolumenInput, "1O00");
        a.findViewById(R.id.buttonWriteDevice).performClick();
        assertEquals(2500, PagerActivity.mOilerParameter.LedTime);
        assertEquals(10000, PagerActivity.mOilerParameter.TankVolumen);
        assertEquals(OilerParameter.OilerParameterStringDefault10, PagerActivity.mOilerParameter.OilerParameterString);
    }

    @Test
    public void loadPumpResetAndImpulseLearnSendTheirCommands() throws Exception {
        openOiler();
        a.findViewById(R.id.buttonLoadDevice).performClick();
        a.findViewById(R.id.pumpResetButton).performClick();
        a.findViewById(R.id.impulselearnOnOff).performClick();
        assertTrue(oiler.awaitCommands(7, 3000));
        assertEquals(Arrays.asList("9", "9", "8", "0", "9", "21", "9"), oiler.commands());
    }

    @Test
    public void pumpResetAndStandardOnTestDevice() {
        open("IQ11");
        a.findViewById(R.id.pumpResetButton).performClick();
        assertEquals("0", text(R.id.pumpInput));
        assertEquals(0, PagerActivity.mOilerParameter.Pumpvorgaenge);
        set(R.id.leuchtdauerLEDInput, "900");
        a.findViewById(R.id.buttonStandard).performClick();
        assertEquals("2500", text(R.id.leuchtdauerLEDInput));
        assertEquals("2095", text(R.id.pumpInput));
        assertEquals(OilerParameter.OilerParameterStringDefault11, PagerActivity.mOilerParameter.OilerParameterString);
    }

    // Starts the app from the launcher, taps the device (a real one after a scan), shows settings
    private void open(String id) {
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
        a = pager.get();
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
    }

    private void openOiler() throws InterruptedException {
        oiler = OilerStandIn.start();
        open(RadioStandIn.OILER_ADDRESS);
        long end = System.currentTimeMillis() + 5000;
        while (!oiler.commands().contains("9") || PagerActivity.mOilerParameter.IQVersion != 11) {
            assertTrue("not loaded", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    // Types into a field, then moves the focus on as a user does
    private void edit(int id, String value, int next) {
        a.findViewById(id).requestFocus();
        set(id, value);
        a.findViewById(next).requestFocus();
    }

    private void set(int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
