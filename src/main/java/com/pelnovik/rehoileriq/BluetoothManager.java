package com.pelnovik.rehoileriq;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import timber.log.Timber;

/**
 * Singleton handling Bluetooth discovery and the data connection.
 */
public class BluetoothManager extends Activity
{
    private static final String TAG = "BluetoothManager";

    // Key names received from the BluetoothDataService Handler
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";

    // Message types sent from the BluetoothDataService Handler
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;

    // Intent request codes
    public static final int REQUEST_ENABLE_BT = 3;

    // Member fields
    private static BluetoothManager instance = null;

    public BluetoothAdapter mBluetoothAdapter = null;
    public BluetoothDataService mDataService = null;
    private Activity mMain = null;
    private Context mContext = null;
    private Handler mHandler = null;
    private BluetoothDeviceAdapter mBluetoothDevices = null;


    /**
     * Private Constructor
     */
    private BluetoothManager() {
    }

    /**
     * Create singleton object
     *
     * @return Single instance.
     */
    public static BluetoothManager getInstance() {
        // The instance is created on the first call. All later callers share it, and with it the
        // fields set by Initialize.
        if (instance == null) {
            instance = new BluetoothManager();
        }
        return instance;
    }

    /**
     * Initialize
     *
     * @param a_oContext Context used for resources.
     * @param a_oMain Activity receiving the broadcasts.
     * @param a_oBluetoothDevices Adapter filled with discovered devices.
     * @return True if initialized.
     */
    public boolean Initialize(Context a_oContext, Activity a_oMain, BluetoothDeviceAdapter a_oBluetoothDevices) {
        Timber.d("Initialize()");
        // A list that replaces a living one (theme change) takes the broadcasts over from it. One
        // already destroyed (language change) has none left.
        if (mMain != null) {
            try {
                mMain.unregisterReceiver(mReceiver);
            } catch (Exception e) {
                Timber.d("Initialize() nothing to take over");
            }
        }
        mContext = a_oContext;
        mMain = a_oMain;
        mBluetoothDevices= a_oBluetoothDevices;

        Timber.d("Initialize(1)");
        // Get the local Bluetooth adapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Timber.d("Initialize(2)");
        try {
            // If the adapter is null, then Bluetooth is not supported
            if (mBluetoothAdapter == null) {
                Timber.d("Initialize(3a) Done");
                return false;
            }

            Timber.d("Initialize(3b)");

            // Register for broadcasts when a device is discovered
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);

            Timber.d("Initialize(3c)");
            mMain.registerReceiver(mReceiver, filter);
            Timber.d("Initialize(4) Done");

            // Register for broadcasts when discovery has finished
            filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            // Both filters register the same receiver, so the single unregister in Destroy removes
            // both. If this method returned early, the receiver was never registered and Destroy's
            // catch absorbs the unregister failure.
            mMain.registerReceiver(mReceiver, filter);
            Timber.d("Initialize(5) Done");
            return true;
        } catch (Exception e){
            Timber.e("Initialize(5) Failed: "+ e.getMessage());
            return false;
        }
    }

    /**
     * Destroy
     *
     * @param a_oMain Activity being destroyed.
     */
    public void Destroy(Activity a_oMain)
    {
        Timber.d("Destroy()");
        try {
            // A list replaced by a newer one (theme change) is destroyed after the newer one was
            // initialized and took the broadcasts over; the newer one keeps Bluetooth.
            if (a_oMain != mMain) {
                return;
            }
            // Stop the data service.
            if (mDataService != null) {
                mDataService.stop();
            }
            // Make sure we're not doing discovery anymore
            CancelDiscovery();

            // Unregister broadcast listeners
            if (mReceiver != null) {
                // mReceiver is final and always set, so this check always passes. It runs after
                // CancelDiscovery, which also hides the progress view.
                mMain.unregisterReceiver(mReceiver);
            }
        } catch (Exception e) {
            Timber.e("Destroy Exception: "+ e);
        }
    }

    /**
     * Check that Bluetooth is enabled, if not start enable activity if so start data service.
     *
     * @param a_oHandler Receive message handler.
     * @return True if enabled.
     */
    public boolean CheckEnabled(Handler a_oHandler) {
        // If BT is not on, request that it be enabled.
        Timber.d("CheckEnabled()");
        mHandler = a_oHandler;
        if (mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled()) {
                Timber.d("CheckEnabled() not enabled 1");
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                Timber.d("CheckEnabled() not enabled 2");
                // The result arrives in mMain's onActivityResult with REQUEST_ENABLE_BT. No
                // service exists yet, so the caller has to call this again once Bluetooth is on.
                mMain.startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
                Timber.d("CheckEnabled() not enabled 3");
            } else {
                // Otherwise, setup the session
                if (mDataService == null) {
                    Timber.d("CheckEnabled() enabled 1");
                    // The service captures the handler at this point. A handler passed to a later
                    // CheckEnabled call does not reach an existing service.
                    mDataService = new BluetoothDataService(this, mHandler);
                    Timber.d("CheckEnabled() enabled 2");
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Resume
     */
    public void Resume()
    {
        Timber.d("Resume()");
        if (mDataService != null) {
            // Only if the state is none do we know that we haven't started already
            if (mDataService.getState() == BluetoothDataService.STATE_NONE) {
                // Start the Bluetooth data services
                mDataService.start();
            }
        }
        Timber.d("Resume() Done");
    }

    /**
     * Start device discover with the BluetoothAdapter
     *
     * @return Always true.
     */
    public boolean DoDiscovery() {
        Timber.d("DoDiscovery()");

        // The three fixed entries are added even when there is no adapter or Bluetooth is off.
        mBluetoothDevices.clear();

        mBluetoothDevices.add(new BluetoothDeviceData("Test device IQ11","IQ11"));
        mBluetoothDevices.add(new BluetoothDeviceData("Test device IQ10","IQ10"));
        mBluetoothDevices.add(new BluetoothDeviceData("Test device IQ8","IQ8"));

        Timber.d("DoDiscovery(1)");
        if (mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled()) {
                Timber.d("DoDiscovery() BT-Disabled");
                // Bluetooth is not enabled, so enable it
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                mMain.startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            } else {
                Timber.d("DoDiscovery() start");
                // If we're already discovering, stop it
                if (mBluetoothAdapter.isDiscovering()) {
                    // CancelDiscovery also hides the progress view. It is not made visible again
                    // here.
                    CancelDiscovery();
                }
                // Request discover from BluetoothAdapter
                mBluetoothAdapter.startDiscovery();
            }
        }
        Timber.d("DoDiscovery() Done");
        return true;
    }

    /**
     * Stops device discovery with the BluetoothAdapter
     */
    public void CancelDiscovery() {
        Timber.d("CancelDiscovery()");
        try {
            if (mBluetoothAdapter != null) {
                if (mBluetoothAdapter.isDiscovering()) {
                    mBluetoothAdapter.cancelDiscovery();
                }
                if (mMain != null) {
                    View pb = mMain.findViewById(R.id.progressScan);
                    if (pb != null) {
                        pb.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception x) {
            Timber.e(x);
        }
    }

    /**
     * ConnectRequest to a device given its Bluetooth adress
     *
     * @param a_oAddress
     * @param a_oSecure
     */
    public void Connect(String a_oAddress, boolean a_oSecure, Handler a_oHandler) {
        Timber.d("Connect()");
        // A null address throws here. An empty one returns without touching the handler or the
        // service.
        if (a_oAddress.isEmpty()) {
            return;
        }
        // Set the message handler
        if(a_oHandler != null) {
            mHandler = a_oHandler;
            if (mDataService != null) {
                mDataService.stop();
                mDataService = null;
            }
        }

        // Get the BluetoothDataDevice object
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(a_oAddress);

        // Create the data service if needed
        if (mDataService == null) {
            mDataService = new BluetoothDataService(this, mHandler);
        }
        // Attempt to connect to the device
        mDataService.connect(device, a_oSecure);
    }

    /**
     * Disconnect from curret device.
     */
    public void Disconnect() {
        Timber.d("Disconnect()");
        if (mDataService != null) {
            mDataService.stop();
            // Clearing the service makes the next Connect or CheckEnabled build a new one with the
            // current handler.
            mDataService = null;
        }
    }

    /**
     * Send a message.
     *
     * @param a_oMessage A string of text to send.
     */
    public void SendMessage(String a_oMessage) {
        if (mDataService == null) {
            return;
        }

        try {
            // Check that we're actually connected before trying anything
            if (mDataService.getState() != BluetoothDataService.STATE_CONNECTED) {
                Toast.makeText(mContext, R.string.not_connected, Toast.LENGTH_SHORT).show();
                return;
            }

            // Check that there's actually something to send
            if (a_oMessage.length() > 0) {
                // Get the message bytes and tell the BluetoothDataService to write
                byte[] send = a_oMessage.getBytes();
                mDataService.write(send);
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Send a message.
     *
     * @param a_oMessage A string of text to send.
     * @param a_oWaitTime Milliseconds to wait before sending.
     */
    public void SendMessage(String a_oMessage, int a_oWaitTime) {
        if (mDataService == null) {
            return;
        }

        try {
            // Check that we're actually connected before trying anything
            if (mDataService.getState() != BluetoothDataService.STATE_CONNECTED) {
                Toast.makeText(mContext, R.string.not_connected, Toast.LENGTH_SHORT).show();
                return;
            }

            // Check that there's actually something to send
            if (a_oMessage.length() > 0) {
                // Wait before sending next message
                if(a_oWaitTime > 0) {
                    // This sleeps on the caller's thread. The connection state was checked before
                    // the wait, not after it.
                    Wait(a_oWaitTime);
                }

                // Get the message bytes and tell the BluetoothDataService to write
                byte[] send = a_oMessage.getBytes();
                mDataService.write(send);
                Timber.d("send: " + a_oMessage);
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Return the current connection state.
     */
    public synchronized int getState() {
        if (mDataService == null) {
            // With no service the state is STATE_NONE, the same value Resume treats as not started.
            return BluetoothDataService.STATE_NONE;
        } else {
            return mDataService.getState();
        }
    }

    /**
     * Wait
     *
     * @param a_oWaitTime Milliseconds to sleep.
     */
    public void Wait(int a_oWaitTime) {
        try {
            // An interrupt ends the sleep early and is only logged.
            Thread.sleep(a_oWaitTime);
        } catch (InterruptedException e) {
            Timber.e(e);
        }
    }

    /**
     * The BroadcastReceiver that adds discovered devices to the list and,
     * when discovery is finished, adds a "none found" entry if only the
     * test devices are listed and hides the progress indicator.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.d("mReceiver(1)");
            String action = intent.getAction();
            Timber.d("mReceiver(2) " + action);
            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                Timber.d("mReceiver(3a)");
                // Get the BluetoothDataDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // device.getName() may be null when the remote name is unknown. Duplicates are
                // filtered by address, so a device seen twice is listed once, above the fixed
                // entries.
                BluetoothDeviceData oBluetoothDeviceData = new BluetoothDeviceData(device.getName(), device.getAddress());
                mBluetoothDevices.insert(oBluetoothDeviceData, 0);

                // When discovery is finished
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                Timber.d("mReceiver(3b)");
                // A count of 3 means only the three fixed entries added in DoDiscovery are listed.
                // Changing those entries changes this check. After the insert the count is 4, so a
                // second finished broadcast adds nothing more.
                if(mBluetoothDevices.getItemCount() == 3) {
                    String title = mContext.getString(R.string.none_found);
                    mBluetoothDevices.insert(new BluetoothDeviceData(title,"0"), 0);
                }
                View pb = mMain.findViewById(R.id.progressScan);
                if(pb != null) {
                    pb.setVisibility(View.GONE);
                }
            }
            Timber.d("mReceiver(4)");
        }
    };

}
