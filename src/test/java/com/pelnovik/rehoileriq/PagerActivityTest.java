/*
 * Opens the device screen through Launcher, as a user does, either for the listed test devices
 * IQ8, IQ10 and IQ11 or for the oiler a scan finds. The tests check gauges, settings fields, the
 * commands buttons send and the Bluetooth link state. Loaded values are read from PagerActivity's
 * static mOilerParameter and mOilerParameterBackup, and the link state from the BluetoothManager
 * singleton, so tearDown destroys the screens and stops the OilerStandIn after each test. Work
 * done on other threads is awaited with until(), which keeps running the main looper while it
 * polls. OilerStandIn records the commands it receives, and the tests compare them with the codes
 * OilerParameter builds.
 */
package com.pelnovik.rehoileriq;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.evvebex.gauges.ScArcGauge;
import com.pelnovik.rehoileriq.stubs.OilerStandIn;
import com.pelnovik.rehoileriq.stubs.RadioStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device screen, its two pages and the Bluetooth link. */
@RunWith(RobolectricTestRunner.class)
public class PagerActivityTest {
    /**
     * Set by open() and settings() so tearDown and the helpers can reach the screens. Field a is
     * only set by settings(); some tests use a local of the same name instead.
     */
    private ActivityController<MainActivity> main;
    private ActivityController<PagerActivity> pager;
    private OilerStandIn oiler;
    private PagerActivity a;

    @After
    public void tearDown() {
        // Skipped when the test has already destroyed the device screen itself.
        if (pager != null && !pager.get().isDestroyed()) pager.pause().stop().destroy();
        if (main != null) main.pause().stop().destroy();
        if (oiler != null) oiler.stop();
    }

    @Test
    public void testDeviceLoadsItsDefaultsOffline() {
        PagerActivity a = open("IQ10");
        String defaults = OilerParameter.DefaultParameterString(10);
        // A test device is not connected, so both the working copy and the backup hold the version
        // 10 defaults and the link stays in STATE_NONE.
        assertEquals(defaults, PagerActivity.mOilerParameter.OilerParameterString);
        assertEquals(defaults, PagerActivity.mOilerParameterBackup.OilerParameterString);
        assertEquals("Test device IQ10", a.getSupportActionBar().getTitle());
        assertEquals(defaults, text(a, R.id.ParameterString));
        assertEquals(BluetoothDataService.STATE_NONE, BluetoothManager.getInstance().getState());
    }

    @Test
    public void oilerConnectsLoadsAndDisconnectsOnLeave() throws Exception {
        oiler = OilerStandIn.start();
        PagerActivity a = open(RadioStandIn.OILER_ADDRESS);
        String s = OilerParameter.OilerParameterStringDefault11;
        // Waits until the backup is filled from the oiler's answer. The only command sent by then
        // is the single Load code 9.
        until(() -> s.equals(PagerActivity.mOilerParameterBackup.OilerParameterString));
        assertEquals(s, PagerActivity.mOilerParameter.OilerParameterString);
        assertTrue(oiler.awaitCommands(1, 1000));
        assertEquals(Arrays.asList("9"), oiler.commands());
        assertEquals(s, text(a, R.id.ParameterString));
        // The comment ends with Pumpvorgaenge and TankVolumen from the loaded string.
        assertTrue(text(a, R.id.comment).endsWith("2095 / 10000"));
        // The pages were built before the oiler told its version
        ScArcGauge voltage = a.findViewById(R.id.gaugeVoltage);
        assertEquals(13f, voltage.getHighValue(), 0.001f);
        // The indicator takes the same 70 % position as for the test device, set after the version
        // arrived.
        assertEquals(voltage.percentageToAngle(70f), a.<ImageView>findViewById(R.id.indicatorVoltage).getRotation(), 0.01f);
        pager.pause().stop().destroy();
        // Destroying the screen takes the link back to STATE_NONE.
        assertEquals(BluetoothDataService.STATE_NONE, BluetoothManager.getInstance().getState());
    }

    @Test
    public void quickAccessShowsOilAndVoltageGauges() {
        PagerActivity a = open("IQ11");
        ScArcGauge oil = a.findViewById(R.id.gaugeOil);
        ScArcGauge voltage = a.findViewById(R.id.gaugeVoltage);
        // 2095 of 10000 pumps used: 79 % left
        assertEquals(79f, oil.getHighValue(), 0f);
        // The indicator's rotation matches the gauge's angle for the same 79 %.
        assertEquals(oil.percentageToAngle(79f), a.<ImageView>findViewById(R.id.indicatorOil).getRotation(), 0.01f);
        assertEquals(a.getString(R.string.quick_pumpcount) + "\n2095 / 10000", text(a, R.id.comment));
        assertEquals(13f, voltage.getHighValue(), 0.001f);
        // 13 V on the 6 to 16 V scale is 70 %
        assertEquals(voltage.percentageToAngle(70f), a.<ImageView>findViewById(R.id.indicatorVoltage).getRotation(), 0.01f);
        // The pattern accepts a comma or a point, since the decimal separator depends on the
        // locale.
        assertTrue(text(a, R.id.commentVoltage).matches(a.getString(R.string.voltage) + " 13[.,]0V"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.frameVoltageGauge).getVisibility());
    }

    @Test
    public void version8DisablesButtonsAndHidesIq10Settings() {
        settings("IQ8");
        for (int id : new int[]{R.id.buttonStandardMode, R.id.buttonRainMode, R.id.buttonOffroadMode,
                R.id.buttonTestPump, R.id.buttonTestPumpLoop}) {
            // Version 8 disables the mode and pump buttons, but the impulse display button stays
            // enabled.
            assertFalse(a.findViewById(id).isEnabled());
        }
        assertTrue(a.findViewById(R.id.buttonImpulseDisplay).isEnabled());
        assertEquals(View.VISIBLE, a.findViewById(R.id.frameOilGauge).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.frameVoltageGauge).getVisibility());
        // the row with the pump impulses is removed, as for a real IQ8
        assertNull(a.findViewById(R.id.rowIQ10_1));
        for (int id : new int[]{R.id.rowIQ10_2, R.id.rowIQ10_3}) {
            assertEquals(View.GONE, a.findViewById(id).getVisibility());
        }
        assertEquals("Processor: ATmega168,200, Version: 8.01", text(a, R.id.Version));
        set(R.id.leuchtdauerLEDInput, "999");
        a.findViewById(R.id.buttonWriteDevice).performClick();
        assertEquals(999, PagerActivity.mOilerParameter.LedTime);
        a.findViewById(R.id.pumpResetButton).performClick();
        assertEquals("999", text(a, R.id.leuchtdauerLEDInput));
    }

    @Test
    public void modeAndPumpButtonsSendTheirCommands() throws Exception {
        oiler = OilerStandIn.start();
        PagerActivity a = open(RadioStandIn.OILER_ADDRESS);
        // Waits for the version 11 answer so the mode and pump buttons are in their connected
        // state before they are clicked.
        until(() -> PagerActivity.mOilerParameter.IQVersion == 11);
        for (int id : new int[]{R.id.buttonStandardMode, R.id.buttonRainMode, R.id.buttonOffroadMode,
                R.id.buttonTestPump, R.id.buttonImpulseDisplay}) {
            a.findViewById(id).performClick();
        }
        assertTrue(oiler.awaitCommands(7, 3000));
        // The first 9 is the Load after connecting. 15, 13, 14 and 18 are the codes of
        // CommandNormalbetrieb, CommandRegenmodus, CommandOffroadmodus and CommandTestPumpe, and
        // 19 is CommandImpulseDisplay.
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
        // The negative button cancels the loop and closes the dialog.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // the loop ends after its last update
        until(() -> message.getText().toString().endsWith(" " + PagerActivity.mOilerParameter.Pumpvorgaenge));
        int count = PagerActivity.mOilerParameter.Pumpvorgaenge;
        // The oil gauge is recomputed from the final count; for example 3095 gives (1 - 0.3095) *
        // 100 = 69.05, which the cast makes 69.
        assertEquals((int) ((1 - count / 10000.0) * 100), ((ScArcGauge) a.findViewById(R.id.gaugeOil)).getHighValue(), 0f);
        // The wait is longer than the one-second step, so a loop still running would have changed
        // Pumpvorgaenge by now.
        Thread.sleep(1100);
        assertEquals(count, PagerActivity.mOilerParameter.Pumpvorgaenge);
    }

    @Test
    public void pumpLoopCountPostedAsTheScreenClosesIsStillShown() throws Exception {
        PagerActivity a = open("IQ10");
        a.findViewById(R.id.buttonTestPumpLoop).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        // the first count is posted after a second, the last one as the loop sees it stopped
        Thread.sleep(1100);
        // The screen is destroyed after the first count, while the loop is still running.
        pager.pause().stop().destroy();
        // Waits past the next step so the loop sees the stop and posts its last count; idle() then
        // delivers that count to the dialog text.
        Thread.sleep(1500);
        idle();
        assertTrue(message.getText().toString().endsWith(" " + PagerActivity.mOilerParameter.Pumpvorgaenge));
    }

    @Test
    public void failedConnectionToastsAndShowsNotConnected() throws Exception {
        // Robolectric's socket fails connect() once closed
        BluetoothAdapter.getDefaultAdapter().getRemoteDevice(RadioStandIn.OILER_ADDRESS)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")).close();
        PagerActivity a = open(RadioStandIn.OILER_ADDRESS);
        until(() -> "Unable to connect device".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the link falls back to STATE_LISTEN, and not_connected replaces the
        // count while the oil gauge is hidden.
        assertEquals(BluetoothDataService.STATE_LISTEN, BluetoothManager.getInstance().getState());
        assertEquals(a.getString(R.string.not_connected), text(a, R.id.comment));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.frameOilGauge).getVisibility());
        // Without a link a mode button only shows the not_connected toast.
        a.findViewById(R.id.buttonRainMode).performClick();
        assertEquals(a.getString(R.string.not_connected), ShadowToast.getTextOfLatestToast());
        // a new try with a new handler reports to that handler
        List<Integer> states = new ArrayList<>();
        // Connects with a fresh Handler; the arg1 of each message it receives is collected as a
        // state.
        BluetoothManager.getInstance().Connect(RadioStandIn.OILER_ADDRESS, true, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                states.add(msg.arg1);
            }
        });
        until(() -> states.contains(BluetoothDataService.STATE_CONNECTING));
    }

    @Test
    public void fieldsShowParametersAndEditsRecalculate() {
        settings("IQ10");
        assertEquals("Version: 10.0", text(a, R.id.Version));
        assertEquals(OilerParameter.OilerParameterStringDefault10, text(a, R.id.ParameterString));
        assertEquals("1880", text(a, R.id.radumfangInput));
        assertEquals("10000", text(a, R.id.tankvolumenInput));
        // Version 10 shows the IQ10 settings rows.
        assertEquals(View.VISIBLE, a.findViewById(R.id.rowIQ10_2).getVisibility());
        // wheel 2000 mm, oiling every 1000 m: 500 turns; then every 1500 m: 750
        edit(R.id.radumfangInput, "2000", R.id.abstandOelInput);
        assertEquals("500", text(a, R.id.radumdrehungOelInput));
        edit(R.id.abstandOelInput, "1500", R.id.radumfangInput);
        assertEquals("750", text(a, R.id.radumdrehungOelInput));
        // Switching the reed contact off shows 0 in its time field, and switching it on again
        // restores 8, the default ReedTime.
        a.findViewById(R.id.reedkontaktOnOff).performClick();
        assertEquals("0", text(a, R.id.zeitReedkontaktInput));
        a.findViewById(R.id.reedkontaktOnOff).performClick();
        assertEquals("8", text(a, R.id.zeitReedkontaktInput));
        Switch emergency = a.findViewById(R.id.notbetriebOnOff);
        Switch time = a.findViewById(R.id.zeitbetriebOnOff);
        // NotBetrieb and ZeitBetrieb exclude each other: checking one unchecks the other, and the
        // model follows the last choice.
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
        // After the write the working copy holds the new LED time and the backup holds the new
        // Radumfang.
        assertEquals(900, PagerActivity.mOilerParameter.LedTime);
        assertEquals(2000, PagerActivity.mOilerParameterBackup.Radumfang);
        // Ten commands: the Load after connecting, four prepare-and-value pairs with codes 10, 11,
        // 3 and 4, and a closing Load. Unchanged fields send nothing.
        assertTrue(oiler.awaitCommands(10, 3000));
        // wheel circumference, oiling distance, wheel turns (1000 m / 2 m), LED time, Load
        assertEquals(Arrays.asList("9", "10", "2000", "11", "1000", "3", "500", "4", "900", "9"), oiler.commands());
    }

    @Test
    public void writeWithAFieldNotANumberKeepsTheLoadedValues() {
        settings("IQ10");
        set(R.id.leuchtdauerLEDInput, "900");
        set(R.id.tankvolumenInput, "1O00");
        // 1O00 contains a letter O, so it is not a number. The whole write is dropped, leaving
        // even the valid LED time at its loaded 2500 and the string unchanged.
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
        // After the two Loads, 8 and 0 are the pump-reset prepare code and
        // CommandSavePumpReset(0), then a Load, and 21 with 9 are CommandImpulseLearnModePrepare
        // and CommandImpulseLearnMode.
        assertEquals(Arrays.asList("9", "9", "8", "0", "9", "21", "9"), oiler.commands());
    }

    @Test
    public void pumpResetAndStandardOnTestDevice() {
        settings("IQ11");
        // On a test device the pump reset sets the count to 0 in the field and in mOilerParameter;
        // buttonStandard then puts every field back to the version 11 defaults.
        a.findViewById(R.id.pumpResetButton).performClick();
        assertEquals("0", text(a, R.id.pumpInput));
        assertEquals(0, PagerActivity.mOilerParameter.Pumpvorgaenge);
        set(R.id.leuchtdauerLEDInput, "900");
        a.findViewById(R.id.buttonStandard).performClick();
        assertEquals("2500", text(a, R.id.leuchtdauerLEDInput));
        assertEquals("2095", text(a, R.id.pumpInput));
        assertEquals(OilerParameter.OilerParameterStringDefault11, PagerActivity.mOilerParameter.OilerParameterString);
    }

    // Starts the app from the launcher, scans for a real address and taps the device's entry
    private PagerActivity open(String id) {
        // Enabled so a scan starts directly. Ids that do not begin with IQ only appear in the list
        // after the scan tap, while the test devices are listed from the start.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        main = Launcher.start();
        if (!id.startsWith("IQ")) {
            main.get().findViewById(R.id.fab).performClick();
        }
        pager = Launcher.tap(main.get(), id);
        return pager.get();
    }

    // Opens the device and shows its settings page
    private void settings(String id) {
        a = open(id);
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
    }

    private void openOiler() throws InterruptedException {
        oiler = OilerStandIn.start();
        settings(RadioStandIn.OILER_ADDRESS);
        // Waits for the connection's Load and the version 11 answer, so every command a test sends
        // comes after that first 9.
        until(() -> oiler.commands().contains("9") && PagerActivity.mOilerParameter.IQVersion == 11);
    }

    // Types into a field, then moves the focus on as a user does
    private void edit(int id, String value, int next) {
        // The focus moves off the field as a user's would, which the recalculation checks depend
        // on.
        a.findViewById(id).requestFocus();
        set(id, value);
        a.findViewById(next).requestFocus();
    }

    private void set(int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    private static String text(PagerActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 5 s, running the main looper before each check so work posted from other
        // threads is handled. It fails with "timed out" when the time runs out.
        long end = System.currentTimeMillis() + 5000;
        for (idle(); !done.getAsBoolean(); idle()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
