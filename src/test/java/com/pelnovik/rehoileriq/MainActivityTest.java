/*
 * Drives the list screen through launches, taps, menu choices and broadcasts as a user and the
 * system would, and checks the rows, dialogs, stored preferences and started intents. start()
 * builds MainActivity from the package's launch intent and keeps its controller in mController,
 * which the theme and language tests reuse to reach the old or the recreated activity. rows() runs
 * the main looper before reading the RecyclerView, so pending scan results show up first. Static
 * state that outlives a test (RadioStandIn.oilerInRange, Bluetooth support and the default Locale)
 * is put back in tearDown.
 */
package com.pelnovik.rehoileriq;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnovik.rehoileriq.stubs.RadioStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The list screen, its scan and its menu (theme, language, About), started from the launcher activity with the user's taps. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Rows in the form rows() builds, name then id. The test devices are listed before any scan,
     * in this order, so scan results are checked by what appears at index 0.
     */
    private static final List<String> TEST_DEVICES =
            Arrays.asList("Test device IQ11 IQ11", "Test device IQ10 IQ10", "Test device IQ8 IQ8");
    /**
     * The row of the device a scan finds, in the same "name id" form.
     */
    private static final String OILER = RadioStandIn.OILER_NAME + " " + RadioStandIn.OILER_ADDRESS;

    /**
     * Captured when the test instance is built so tearDown can put it back, keeping a language
     * choice from carrying into the next test.
     */
    private final Locale mLocale = Locale.getDefault();
    private Application mApp;
    private BluetoothAdapter mRadio;
    private ActivityController<MainActivity> mController;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mRadio = BluetoothAdapter.getDefaultAdapter();
        // Enabled so a tap on the scan button goes straight to discovery;
        // bluetoothOffAsksToEnableAndScansOnOk switches it off again to get the enable request.
        shadowOf(mRadio).setEnabled(true);
    }

    @After
    public void tearDown() {
        // These values are static, so each one is reset here or it would leak into the tests that
        // run later.
        RadioStandIn.oilerInRange = true;
        ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        Locale.setDefault(mLocale);
    }

    @Test
    public void startShowsGermanListScreenAndAsksForPermission() {
        // No permission is granted before this launch, so the screen shows the German rationale
        // dialog instead of scanning.
        MainActivity main = start();
        assertTrue(mApp instanceof RehoilerIQApp);
        assertEquals(TEST_DEVICES, rows(main));
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getLogo());
        assertEquals(mApp.getColor(R.color.SteelBlue), ((ColorDrawable) toolbar.getBackground()).getColor());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fab).getVisibility());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Berechtigung erforderlich", shadowOf(dialog).getTitle());
        // The neutral button of the rationale dialog is what leads to the system permission
        // request checked below.
        dialog.getButton(BUTTON_NEUTRAL).performClick();
        idle();
        assertArrayEquals(new String[] {ACCESS_COARSE_LOCATION},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void startWithoutBluetoothWarnsAndGoesOn() {
        // With no adapter the app shows a Warning dialog. The test dismisses it, then checks that
        // a scan tap still leaves the three test devices and does not finish the activity.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        shadowOf(mApp).grantPermissions(ACCESS_COARSE_LOCATION);
        MainActivity main = start();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Warning", shadowOf(warning).getTitle());
        warning.getButton(BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(warning.isShowing());

        main.findViewById(R.id.fab).performClick();
        assertEquals(TEST_DEVICES, rows(main));
        assertFalse(main.isFinishing());
    }

    @Test
    public void scanListsFoundDeviceOnceAboveTestDevices() {
        shadowOf(mApp).grantPermissions(ACCESS_COARSE_LOCATION);
        MainActivity main = start();
        View progress = main.findViewById(R.id.progressScan);
        main.findViewById(R.id.fab).performClick();
        // Right after the tap, before the looper runs, the progress bar is visible and discovery
        // is running. rows() then idles the looper, which delivers the found device and hides the
        // bar.
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertTrue(mRadio.isDiscovering());

        List<String> expected = new ArrayList<>(TEST_DEVICES);
        expected.add(0, OILER);
        assertEquals(expected, rows(main));
        assertEquals(View.GONE, progress.getVisibility());
        // The same device found again
        BluetoothDevice oiler = mRadio.getRemoteDevice(RadioStandIn.OILER_ADDRESS);
        // A second ACTION_FOUND for the same address must not add a row, so the list stays at four
        // entries.
        mApp.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, oiler));
        assertEquals(expected, rows(main));
    }

    @Test
    public void tapOnEntryCancelsDiscoveryAndOpensDeviceScreen() {
        shadowOf(mApp).grantPermissions(ACCESS_COARSE_LOCATION);
        MainActivity main = start();
        main.findViewById(R.id.fab).performClick();
        ((RecyclerView) main.findViewById(R.id.devices)).getChildAt(0).performClick();
        assertFalse(mRadio.isDiscovering());

        // The started intent carries the row's name and id as extras, and PagerActivity shows them
        // as its action bar title and subtitle.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PagerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Test device IQ11", intent.getStringExtra(MainActivity.EXTRA_DEVICE_NAME));
        assertEquals("IQ11", intent.getStringExtra(MainActivity.EXTRA_DEVICE_ADDRESS));
        PagerActivity device = Robolectric.buildActivity(PagerActivity.class, intent).setup().get();
        assertEquals("Test device IQ11", device.getSupportActionBar().getTitle());
        assertEquals("IQ11", device.getSupportActionBar().getSubtitle());
    }

    @Test
    public void themeChoiceIsStoredAndScreensRestartInIt() {
        shadowOf(mApp).grantPermissions(ACCESS_COARSE_LOCATION);
        MainActivity main = start();
        shadowOf(main).clickMenuItem(R.id.action_theme);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Green", shadowOf(dialog).getAdapter().getItem(1));
        // Builds row 1 of the theme list to check that its text colour differs from its background
        // colour.
        TextView row = (TextView) shadowOf(dialog).getAdapter().getView(1, null, dialog.getListView());
        assertNotEquals(((ColorDrawable) row.getBackground()).getColor(), row.getCurrentTextColor());
        // Picking Green stores THEME_GREEN under ThemeID in the RehoilerIQTheme preferences and
        // finishes the activity, so it restarts in the new theme.
        shadowOf(dialog).clickOnItem(1);
        assertEquals(ThemeUtil.THEME_GREEN, mApp.getSharedPreferences("RehoilerIQTheme", 0).getInt("ThemeID", -1));
        assertTrue(main.isFinishing());

        // As Android does it: the restarted list is set up before the old one is destroyed
        MainActivity green = Robolectric.buildActivity(MainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        mController.pause().stop().destroy();
        // The restarted screen must still scan after the old one is destroyed: the found device
        // tops four rows and the progress bar ends up hidden.
        green.findViewById(R.id.fab).performClick();
        assertEquals(OILER, rows(green).get(0));
        assertEquals(4, rows(green).size());
        assertEquals(View.GONE, green.findViewById(R.id.progressScan).getVisibility());
        int darkGreen = mApp.getColor(R.color.DarkGreen);
        assertEquals(darkGreen, ((ColorDrawable) green.findViewById(R.id.toolbar).getBackground()).getColor());
        // The About screen opened from the restarted list gets the same DarkGreen toolbar.
        AboutActivity about = openAbout(green);
        assertEquals(darkGreen, ((ColorDrawable) about.findViewById(R.id.toolbarAbout).getBackground()).getColor());
    }

    @Test
    public void languageChoiceIsStoredAndScreensFollowIt() {
        shadowOf(mApp).grantPermissions(ACCESS_COARSE_LOCATION);
        MainActivity main = start();
        shadowOf(main).clickMenuItem(R.id.action_language);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sprache wählen", shadowOf(dialog).getTitle());
        assertArrayEquals(new CharSequence[] {"Deutsch", "English", "Français"}, shadowOf(dialog).getItems());
        // Item 1 is English. The choice is stored as "en", and after the looper runs the
        // controller holds a new activity instance.
        shadowOf(dialog).clickOnItem(1);
        idle();
        assertEquals("en", mApp.getSharedPreferences("RehoilerIQLanguage", 0).getString("Language", null));

        // mController.get() now returns the recreated activity, whose language dialog and About
        // link are in English.
        MainActivity english = mController.get();
        assertNotSame(main, english);
        shadowOf(english).clickMenuItem(R.id.action_language);
        assertEquals("Select language", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals("Website", link(openAbout(english)).getText().toString());
    }

    @Test
    public void aboutShowsNameVersionLogoLinkAndGoesUp() {
        shadowOf(mApp).grantPermissions(ACCESS_COARSE_LOCATION);
        AboutActivity about = openAbout(start());
        assertEquals("RehoilerIQ", about.getSupportActionBar().getTitle());
        assertEquals("1.0", ((TextView) about.findViewById(R.id.labelVersion)).getText().toString());
        assertEquals(View.VISIBLE, about.findViewById(R.id.imageOiler).getVisibility());

        TextView link = link(about);
        assertEquals("Webseite", link.getText().toString());
        link.performClick();
        // A tap on the link starts an ACTION_VIEW intent with an http URI.
        Intent browser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http", browser.getData().getScheme());

        shadowOf(about).clickMenuItem(android.R.id.home);
        // The home button goes up with an intent to MainActivity that has FLAG_ACTIVITY_CLEAR_TOP
        // set.
        Intent up = shadowOf(about).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
        assertNotEquals(0, up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    @Config(qualifiers = "w200dp-h250dp")
    public void aboutHidesLogoOnVerySmallDisplay() {
        // Runs on a 200 by 250 dp screen, where the logo must not be visible; the default
        // configuration shows it.
        shadowOf(mApp).grantPermissions(ACCESS_COARSE_LOCATION);
        AboutActivity about = openAbout(start());
        assertNotEquals(View.VISIBLE, about.findViewById(R.id.imageOiler).getVisibility());
    }

    // Rules the list screen rests on

    @Test
    public void nothingFoundPutsNoneFoundEntryOnTopOnceAndItOpensNothing() {
        // With the oiler out of range a scan finds nothing, and the list gets a none_found entry
        // with id 0 at the top.
        RadioStandIn.oilerInRange = false;
        shadowOf(mApp).grantPermissions(ACCESS_COARSE_LOCATION);
        MainActivity main = start();
        main.findViewById(R.id.fab).performClick();
        List<String> expected = new ArrayList<>(TEST_DEVICES);
        expected.add(0, main.getString(R.string.none_found) + " 0");
        assertEquals(expected, rows(main));
        // A further DISCOVERY_FINISHED broadcast must not add a second none_found row.
        mApp.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        assertEquals(expected, rows(main));

        ((RecyclerView) main.findViewById(R.id.devices)).getChildAt(0).performClick();
        // Tapping the none_found row starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void bluetoothOffAsksToEnableAndScansOnOk() {
        shadowOf(mApp).grantPermissions(ACCESS_COARSE_LOCATION);
        shadowOf(mRadio).setEnabled(false);
        MainActivity main = start();
        main.findViewById(R.id.fab).performClick();
        // With Bluetooth off, the scan tap asks the user to enable it with request code 3 instead
        // of scanning.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        assertEquals(3, request.requestCode);

        shadowOf(mRadio).setEnabled(true); // the user switched it on
        // The adapter is enabled before RESULT_OK is delivered, so the result handler can start
        // discovery and the oiler ends up at the top of the list.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(OILER, rows(main).get(0));
    }

    @Test
    public void permissionGrantedInSystemDialogScans() {
        // Permission is not granted before launch. The scan tap goes through the rationale dialog
        // to a system request, which the test answers by granting and calling
        // onRequestPermissionsResult with that request's code.
        MainActivity main = start();
        main.findViewById(R.id.fab).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_NEUTRAL).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();

        shadowOf(mApp).grantPermissions(ACCESS_COARSE_LOCATION);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PERMISSION_GRANTED});
        assertEquals(OILER, rows(main).get(0));
    }

    @Test
    public void storedThemeOutsideRangeFallsBackToBlue() {
        // ThemeID 7 is outside the known themes. ThemeUtil.DeSerialize must return THEME_BLUE, and
        // the toolbar must be SteelBlue.
        mApp.getSharedPreferences("RehoilerIQTheme", 0).edit().putInt("ThemeID", 7).commit();
        shadowOf(mApp).grantPermissions(ACCESS_COARSE_LOCATION);
        MainActivity main = start();
        assertEquals(ThemeUtil.THEME_BLUE, ThemeUtil.DeSerialize(main));
        assertEquals(mApp.getColor(R.color.SteelBlue), ((ColorDrawable) main.findViewById(R.id.toolbar).getBackground()).getColor());
    }

    // Starts the app as the launcher does
    private MainActivity start() {
        Intent launch = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        // Checks that the launch intent names MainActivity, so the tests start where a launcher
        // would.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        mController = Robolectric.buildActivity(MainActivity.class, launch).setup();
        // Runs what setup posted to the main looper before the test looks at the screen.
        idle();
        return mController.get();
    }

    private static AboutActivity openAbout(MainActivity main) {
        // Robolectric records started activities without running them, so the AboutActivity is
        // built from the recorded intent.
        shadowOf(main).clickMenuItem(R.id.action_about);
        return Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    // The About link: the text view after the version
    private static TextView link(AboutActivity about) {
        View version = about.findViewById(R.id.labelVersion);
        // The link is found by position only, so this relies on it staying the sibling right after
        // labelVersion in the same parent.
        ViewGroup screen = (ViewGroup) version.getParent();
        return (TextView) screen.getChildAt(screen.indexOfChild(version) + 1);
    }

    // "name id" of each row the list shows, after the main looper ran
    private static List<String> rows(Activity activity) {
        // Idling first lets pending broadcasts and adapter updates reach the RecyclerView. Only
        // the children laid out at that moment are read.
        idle();
        RecyclerView list = activity.findViewById(R.id.devices);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.deviceName)).getText() + " "
                    + ((TextView) row.findViewById(R.id.deviceAddress)).getText());
        }
        return rows;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
