package com.pelnovik.rehoileriq;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import timber.log.Timber;

/**
 * The device screen: quick access and settings of one oiler on two pages. A test device (IQ11,
 * IQ10, IQ8) works offline on its version's defaults; a real address is connected over Bluetooth
 * and every parameter line it sends is loaded into both parameter objects.
 */
public class PagerActivity extends AppCompatActivity {

    // Parameters as edited and as last loaded from the oiler
    public static OilerParameter mOilerParameter = new OilerParameter();
    public static OilerParameter mOilerParameterBackup = new OilerParameter();
    public static String mBtAddress = "";

    // Text received from the oiler that does not yet end with a line end
    private final StringBuilder mReceived = new StringBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Tools.fixOrientation(this);
        ThemeUtil.DeSerialize(this);
        ThemeUtil.onActivityCreateSetTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager);

        Cleanup();
        String name = getIntent().getStringExtra(MainActivity.EXTRA_DEVICE_NAME);
        String address = getIntent().getStringExtra(MainActivity.EXTRA_DEVICE_ADDRESS);
        if (address != null) {
            mBtAddress = address;
        }

        Toolbar toolbar = findViewById(R.id.toolbarPager);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(name);
        actionBar.setSubtitle(mBtAddress);

        if (mBtAddress.startsWith("IQ")) {
            // Test device: the defaults of the version in its id
            String parameters = OilerParameter.DefaultParameterString(Integer.parseInt(mBtAddress.substring(2)));
            mOilerParameter.ParseParameterString(parameters);
            mOilerParameterBackup.ParseParameterString(parameters);
        } else if (IsValidBluetoothAddress()) {
            BluetoothManager bluetoothManager = BluetoothManager.getInstance();
            if (bluetoothManager.CheckEnabled(mHandler)) {
                bluetoothManager.Connect(mBtAddress, true, mHandler);
            }
        }

        final Context context = this;
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? QuickAccessPage.newInstance(context) : SettingsPage.newInstance(context);
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.page_quick_access : R.string.page_settings);
            }
        });
    }

    @Override
    protected void onDestroy() {
        Timber.d("--- ON DESTROY PagerActivity ---");
        QuickAccessPage.cancelPumpThread();
        BluetoothManager.getInstance().Disconnect();
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    /**
     * True for a real Bluetooth address, false for the test devices.
     */
    public static boolean IsValidBluetoothAddress() {
        return mBtAddress != null && BluetoothAdapter.checkBluetoothAddress(mBtAddress);
    }

    /**
     * Reset the device and parameters of the screen.
     */
    public static void Cleanup() {
        mOilerParameter = new OilerParameter();
        mOilerParameterBackup = new OilerParameter();
        mBtAddress = "";
    }

    // Messages of the BluetoothDataService
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BluetoothManager.MESSAGE_STATE_CHANGE:
                    Timber.d("MESSAGE_STATE_CHANGE: " + msg.arg1);
                    if (msg.arg1 == BluetoothDataService.STATE_CONNECTED) {
                        // Connected: ask for the parameters
                        BluetoothManager.getInstance().SendMessage(OilerParameter.CommandLoad());
                    }
                    break;
                case BluetoothManager.MESSAGE_READ:
                    mReceived.append(new String((byte[]) msg.obj, 0, msg.arg1));
                    int end;
                    while ((end = indexOfLineEnd()) >= 0) {
                        String line = mReceived.substring(0, end).trim();
                        mReceived.delete(0, end + 1);
                        onLine(line);
                    }
                    break;
                case BluetoothManager.MESSAGE_TOAST:
                    Toast.makeText(getApplicationContext(), msg.getData().getString(BluetoothManager.TOAST), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private int indexOfLineEnd() {
        for (int i = 0; i < mReceived.length(); i++) {
            if (mReceived.charAt(i) == '\r' || mReceived.charAt(i) == '\n') {
                return i;
            }
        }
        return -1;
    }

    // A parameter line is loaded into both parameter objects and shown on both pages
    private void onLine(String line) {
        Timber.d("received: " + line);
        if (line.isEmpty() || !new OilerParameter().ParseParameterString(line)) {
            return;
        }
        int version = mOilerParameter.IQVersion;
        mOilerParameter.ParseParameterString(line);
        mOilerParameterBackup.ParseParameterString(line);
        SettingsPage.setupItems();
        SettingsPage.setStatus();
        if (mOilerParameter.IQVersion != version) {
            // The quick access page sets its gauges up for the version it was built with
            for (Fragment page : getSupportFragmentManager().getFragments()) {
                if (page instanceof QuickAccessPage) {
                    getSupportFragmentManager().beginTransaction().detach(page).attach(page).commitNowAllowingStateLoss();
                }
            }
        }
        QuickAccessPage.setStatus();
    }
}
