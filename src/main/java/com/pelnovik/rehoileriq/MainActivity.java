package com.pelnovik.rehoileriq;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/*
 * This is the main view of the App
 * will host a list of BT devices found
 * and a fabulous search button
 */

public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";

    /**
     * This must match the case in onRequestPermissionsResult, or a granted permission never starts
     * discovery.
     */
    private static final int REQUEST_ACCESS_COARSE_LOCATION = 1138;

    /**
     * These are the keys under which the device name and address are put on the intent to
     * PagerActivity.
     */
    public static String EXTRA_DEVICE_NAME = "name";
    public static String EXTRA_DEVICE_ADDRESS = "device_address";

    private Activity mActivity;

    String btAddress = "";

    // Member fields
    private String mConnectedDeviceName = null;

    // Array adapter for the new devices list
    private List<BluetoothDeviceData> mBluetoothDeviceDatas = null;
    private BluetoothDeviceAdapter mNewDevicesArrayAdapter = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        mActivity = this;

        Tools.fixOrientation(this);

        ThemeUtil.DeSerialize(mActivity); // Load theme info
        ThemeUtil.onActivityCreateSetTheme(mActivity); // Apply theme

        // The theme is loaded and applied before super.onCreate and setContentView, so the
        // inflated layout and toolbar pick it up. Reading it after inflation would leave this
        // screen in the old theme.
        super.onCreate(savedInstanceState);

        // Set layout
        setContentView(R.layout.activity_main);

        // Set up the action bar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // The support action bar exists here only because the toolbar was set just above.
        actionBar.setIcon(R.mipmap.ic_launcher_round);
        actionBar.setDisplayUseLogoEnabled(true);

        Timber.d("++ ON CREATE 1 ++");

        RecyclerView devicesView = findViewById(R.id.devices);

        // this is a fixed-size view, enabling optimizations
        devicesView.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        devicesView.setLayoutManager(layoutManager);

        // prepare the data
        mBluetoothDeviceDatas = new ArrayList<>();
        // These three entries are shown before any scan has run. The adapter is built on this same
        // list.
        mBluetoothDeviceDatas.add(new BluetoothDeviceData("Test device IQ11","IQ11"));
        mBluetoothDeviceDatas.add(new BluetoothDeviceData("Test device IQ10","IQ10"));
        mBluetoothDeviceDatas.add(new BluetoothDeviceData("Test device IQ8","IQ8"));

        // create the adapter
        mNewDevicesArrayAdapter = new BluetoothDeviceAdapter(mBluetoothDeviceDatas);
        mNewDevicesArrayAdapter.setOnBluetoothDeviceSelected(new BluetoothDeviceAdapter.BluetoothDeviceSelected() {
            @Override
            public void onBluetoothDeviceSelected(BluetoothDeviceData bluetoothDeviceData) {

                // stop scanning
                BluetoothManager bluetoothManager = BluetoothManager.getInstance();

                // Discovery is cancelled before leaving for the device screen, so scanning does
                // not keep running during the connection.
                bluetoothManager.CancelDiscovery();

                // A device id of "0" means nothing usable was picked, so no activity is started. A
                // null id would throw here.
                btAddress = bluetoothDeviceData.getDeviceId();

                // if nothing was selected - don't start a new activity but just wait
                if (!btAddress.equals("0")) {

                    // Get the device name
                    mConnectedDeviceName = bluetoothDeviceData.getName();

                    Intent intent = new Intent(MainActivity.this, PagerActivity.class);
                    intent.putExtra(EXTRA_DEVICE_NAME, mConnectedDeviceName);
                    intent.putExtra(EXTRA_DEVICE_ADDRESS, btAddress);

                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        // A failed start is not rethrown; the user stays on this list and
                        // PagerActivity is told to clean up.
                        PagerActivity.Cleanup();// force clean up activity activities
                    }
                }

            }
        });
        // set the adapter
        devicesView.setAdapter(mNewDevicesArrayAdapter);

        Timber.d("++ ON CREATE 2 ++");


        // show the progress only when the search is running
        ProgressBar progressBar = findViewById(R.id.progressScan);

        // Setup progressbar things
        if (progressBar != null) {
            progressBar.getIndeterminateDrawable().setColorFilter(
                    ContextCompat.getColor(this, R.color.blue_dark), PorterDuff.Mode.MULTIPLY);
            progressBar.setVisibility(View.GONE);
        }

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The progress bar is shown before the permission check, so it also stays visible
                // when discovery is deferred to the permission result.
                View progress = findViewById(R.id.progressScan);
                if (progress != null) {
                    progress.setVisibility(View.VISIBLE);
                }

                // check for permission
                if (checkPermission()) {
                    BluetoothManager bluetoothManager = BluetoothManager.getInstance();
                    bluetoothManager.DoDiscovery();
                }
            }
        });

        // Initialize the Bluetooth manager
        BluetoothManager bluetoothManager = BluetoothManager.getInstance();

        // Without Bluetooth the activity still continues after a warning. The adapter handed over
        // here is the one the list shows.
        if (!bluetoothManager.Initialize(getApplicationContext(),this,mNewDevicesArrayAdapter)) {

            // No blue tooth

            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Warning");
            alertDialog.setMessage("Bluetooth is not available on this device!");
            alertDialog.setIcon(android.R.drawable.stat_sys_warning);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"Continue",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int which) {
                            // nothing to do here
                        }
                    });
            alertDialog.show();
        }

        // The result is ignored; this call only asks for the permission at startup, even when
        // Bluetooth could not be initialized.
        checkPermission();

    }

    @Override
    public synchronized void onResume() {
        super.onResume();

        Timber.d("+ ON RESUME +");

        mActivity = this;

        try {
                BluetoothManager bluetoothManager = BluetoothManager.getInstance();
                // Any failure while resuming Bluetooth is logged and swallowed, so the screen
                // still resumes.
                bluetoothManager.Resume();

            } catch (Exception e) {
                Timber.e(e);
            }

        Timber.d("+ ON RESUME Done +");
        }

    @Override
    protected void onDestroy() {
        Timber.d("--- ON DESTROY ---");

        // destroy bluetooth related things
        BluetoothManager bluetoothManager = BluetoothManager.getInstance();
        // Bluetooth is torn down before super.onDestroy runs.
        bluetoothManager.Destroy(this);

        super.onDestroy();

        Timber.d("--- ON DESTROY Done ---");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()){
            case R.id.action_about:
                startActivity(new Intent(this, AboutActivity.class));
                return true;
            case R.id.action_theme:
                selectTheme(this);
                return true;
            case R.id.action_language:
                selectLanguage();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Every resource lookup of this activity goes through the wrapped context, so the chosen
        // locale applies from the first inflation on. This is why setLocale must recreate the
        // activity.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    /**
     * Select the locale language of the activity from a list of locales
     */
    private void selectLanguage(){

        // The order here fixes the index in onClick: 0 sets "de", 1 sets "en", 2 sets "fr".
        // Reordering the names without the branches switches to the wrong language.
        final CharSequence[] languages = {"Deutsch", "English", "Fran\u00e7ais"};

        // Build an AlertDialog to show the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.selectLanguage);
        builder.setItems(languages, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Handle language selection
                if (which == 0){
                    // German
                    setLocale("de");
                }else if (which == 1){
                    // Default (English)
                    setLocale("en");
                }else if (which == 2){
                    setLocale("fr");
                }
                return;
            }
        });
        // create and show the alert dialog
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Select the theme of the activity from a list of themes
     */
    private void selectTheme(final Activity activity){

        final CharSequence[] themes = {"Blue", "Green"};

        // Build an array of data for the list adapter
        ArrayList<String> data = new ArrayList<String>();
        data.add("Blue");
        data.add("Green");
        ThemeListAdapter spinnerAdapter = new ThemeListAdapter(getApplicationContext(), data);


        // Build an AlertDialog to show the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.selectTheme);
        builder.setAdapter(spinnerAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Handle theme selection
                if (which == 0){
                    // Blue
                    ThemeUtil.changeToTheme(activity, ThemeUtil.THEME_BLUE);
                }else if (which == 1){
                    // Green
                    ThemeUtil.changeToTheme(activity, ThemeUtil.THEME_GREEN);
                }
                return;
            }
        });
        // create and show the alert dialog
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Set the locale of the app to the desired locale
     * @param localeName - name of the locale to be use
     */
    public void setLocale(String localeName) {
        LocaleHelper.setLocale(this, localeName);
        // Recreating runs attachBaseContext again, which is the only place the new locale reaches
        // this activity.
        recreate();
    }



    // Bluetooth activation request result
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Timber.d("onActivityResult " + resultCode);

        switch (requestCode) {
            // Only REQUEST_ENABLE_BT is handled. Discovery runs only when the result is RESULT_OK.
            case BluetoothManager.REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (resultCode == Activity.RESULT_OK) {
                    // Bluetooth is now enabled, so do the discovery continue
                    Timber.d("onActivityResult 1");

                    BluetoothManager bluetoothManager = BluetoothManager.getInstance();
                    bluetoothManager.DoDiscovery();

                } else {
                    // User did not enable Bluetooth or an error occurred
                    Timber.d( "BT not enabled");
                }
        }
        Timber.d("onActivityResult Done");
    }

    private boolean checkPermission(){

        // This returns false at once while the dialog is still open, so callers never start
        // discovery on that path. Discovery then starts from onRequestPermissionsResult once the
        // user grants the permission.
        if(ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED){

            // Do we have the right permission ?
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.title_permission_required))
                    .setMessage(getString(R.string.text_permission_required))
                    .setNeutralButton(getString(R.string.button_OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The permission is checked again because it may have been granted
                            // while the dialog was showing.
                            if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {

                                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                                        REQUEST_ACCESS_COARSE_LOCATION);
                            }
                        }
                    })
                    .show();
            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only the first result is checked, since exactly one permission is requested. An
            // empty array means the request was cancelled, and then nothing happens.
            case REQUEST_ACCESS_COARSE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    BluetoothManager bluetoothManager = BluetoothManager.getInstance();
                    bluetoothManager.DoDiscovery();
                }
                return;
            }
        }
    }

}
