/*
 * Shows the oiler's state on two arc gauges and a text line, and offers buttons that send
 * riding-mode and pump commands through BluetoothManager. setStatus reads
 * PagerActivity.mOilerParameter and, going by the parsed Version, either hides the gauges or shows
 * the counts and enables or disables the command buttons. It is called from outside and from the
 * pump loop. The loop button opens a modal dialog and starts a background thread. On each pass
 * that thread either simulates pumping or sends pump commands, then posts the new count and a
 * setStatus call to the UI thread through updateHandler.
 */
package com.pelnovik.rehoileriq;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvebex.gauges.ScArcGauge;
import com.evvebex.gauges.ScCopier;
import com.evvebex.gauges.ScFeature;
import com.evvebex.gauges.ScGauge;
import com.evvebex.gauges.ScNotches;
import com.evvebex.gauges.ScPointer;
import com.evvebex.gauges.ScWriter;

import timber.log.Timber;

/**
 * Fragment with the oil and voltage gauges, the riding-mode buttons and the pump test buttons. The
 * view, gauges and activity sit in static fields so static setStatus() can refresh them. Each
 * onCreateView replaces them with the newest instance, and its onDestroyView releases them.
 */
public class QuickAccessPage extends Fragment {
    /**
     * Created on the UI thread by each loop button click. The pump loop thread posts its display
     * updates through it, so it must be set before launchPumpDialog runs.
     */
    private static Handler updateHandler;
    /**
     * The only stop signal for the pump loop thread. onPause, onStop, cancelPumpThread and the
     * dialog's Cancel button clear it. launchPumpDialog sets it to true before it starts the thread.
     */
    private static Boolean pumpThreadRunning = false;
    // The newest pump loop thread; an older one still running ends on its next check
    private static Thread pumpThread;
    private Button impulselearn_button;
    private static View rootViewQuick; // Fragment View
    /**
     * The context argument is not used; every call returns a fresh page.
     */
    public static Fragment newInstance(Context context) {
        return new QuickAccessPage();
    }

    private static final String TAG = "QuickAccessPage";

    // UI
    // Oil Guage
    private static ScArcGauge gaugeOil;
    // Voltage Guage
    private static ScArcGauge gaugeVoltage;
    // Context
    private static FragmentActivity fa;

    /**
     * The gauges are set up before setStatus, so gaugeOil (and gaugeVoltage when shown) already
     * exist when setStatusSub writes values into them. Because the view and gauges are static, the
     * newest call decides what every later setStatus updates.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        Timber.d("++ onCreateView QuickAccessPage ++");

        // Save parent view
        rootViewQuick = inflater.inflate(R.layout.quick_access_page, container, false);

        // Get context
        fa = super.getActivity();

        // Button handlers
        rootViewQuick.findViewById(R.id.buttonStandardMode).setOnClickListener(onClickStandard);
        rootViewQuick.findViewById(R.id.buttonRainMode).setOnClickListener(onClickRain);
        rootViewQuick.findViewById(R.id.buttonOffroadMode).setOnClickListener(onClickOffroad);
        rootViewQuick.findViewById(R.id.buttonTestPump).setOnClickListener(onClickPumpSingle);
        rootViewQuick.findViewById(R.id.buttonTestPumpLoop).setOnClickListener(onClickPumpLoop);
        rootViewQuick.findViewById(R.id.buttonImpulseDisplay).setOnClickListener(onClickImpulseDisplay);

        // Set up Oil Gauge
        setupOil();

        // Set up Voltage Gauge
        setupVoltage();

        // Refresh status display
        setStatus();

        // Return view
        return rootViewQuick;
    }

    @Override
    public void onStart() {
        Timber.d("++ ON START QuickAccessPage ++");

        super.onStart();
        int w;
        int h;

        float density = getContext().getResources().getDisplayMetrics().density;

        // Query indicator size
        ImageView indicatorOil = rootViewQuick.findViewById(R.id.indicatorOil);
        if(indicatorOil != null) {
            w = indicatorOil.getMeasuredWidth();
            h = indicatorOil.getMeasuredHeight();

            w = indicatorOil.getWidth();
            h = indicatorOil.getHeight();
        }

        Timber.d("++ ON START Done ++");
    }
    @Override
    public synchronized void onResume() {
        Timber.d("+ ON RESUME QuickAccessPage +");
        super.onResume();

        Timber.d("+ ON RESUME Done +");

    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released unless a newer page has already replaced them
        if (rootViewQuick == getView()) {
            rootViewQuick = null;
            gaugeOil = null;
            gaugeVoltage = null;
            fa = null;
        }
    }
    /**
     * The loop checks the flag only at the top of each pass. A pass already running, with its
     * sleep of up to one second or its sends, therefore finishes before the thread ends and closes
     * the dialog.
     */
    @Override
    public synchronized void onPause() {
        super.onPause();
        Timber.d("+ ON PAUSE QuickAccessPage +");
        // Stop Pump Loop thread
        pumpThreadRunning = false;

        // All done
        Timber.d("+ ON PAUSE Done +");
    }

    /* Fragment special */
    @Override
    public synchronized void onStop() {
        super.onStop();
        Timber.d("+ ON STOP QuickAccessPage +");
        // Stop Pump Loop thread
        pumpThreadRunning = false;

        Timber.d("+ ON STOP Done +");
    }
    /**
     * Static, so other classes can end the loop without a page instance. The loop thread notices
     * the cleared flag on its next pass and then closes the dialog itself.
     */
    public static void cancelPumpThread()
    {
        Timber.d("+ cancelPumpThread +");
        pumpThreadRunning = false;
    }

    /**
     * Redraws the page from PagerActivity.mOilerParameter and returns at once when no view exists,
     * for example after onDestroyView. The Version string is parsed as a number; a null or
     * unparsable value leaves Ver at 0 and is shown as not connected. Example: "8.03" disables the
     * mode and pump buttons but still shows the counts, while "8.04" or higher enables them. The
     * impulse display button is left unchanged in every branch.
     */
    public static void setStatus()
    {
        if(rootViewQuick == null)
            return;
        double Ver = 0;
        try{Ver = Double.parseDouble(PagerActivity.mOilerParameter.Version);} catch (Exception e){}
        // In this branch the buttons keep whatever enabled state they had before; only the text
        // changes and the gauges and voltage text are hidden.
        if(Ver == 0)
        {
            TextView tv = rootViewQuick.findViewById(R.id.comment);
            if(tv != null) tv.setText(R.string.not_connected);
            FrameLayout fg = rootViewQuick.findViewById(R.id.frameOilGauge);
            if(fg != null) fg.setVisibility(View.INVISIBLE);

            // Voltage
            TextView tvVoltage = rootViewQuick.findViewById(R.id.commentVoltage);
            if(tvVoltage != null) tvVoltage.setVisibility(View.INVISIBLE);

            FrameLayout fgVoltage = rootViewQuick.findViewById(R.id.frameVoltageGauge);
            if(fgVoltage != null) fgVoltage.setVisibility(View.INVISIBLE);
        }
        else if(Ver < 8.04)
        {
            Button bt = rootViewQuick.findViewById(R.id.buttonStandardMode);
            if(bt != null) bt.setEnabled(false);
            bt = rootViewQuick.findViewById(R.id.buttonRainMode);
            if(bt != null) bt.setEnabled(false);
            bt = rootViewQuick.findViewById(R.id.buttonOffroadMode);
            if(bt != null) bt.setEnabled(false);
            bt = rootViewQuick.findViewById(R.id.buttonTestPump);
            if(bt != null) bt.setEnabled(false);
            bt = rootViewQuick.findViewById(R.id.buttonTestPumpLoop);
            if(bt != null) bt.setEnabled(false);

            setStatusSub();
        }
        else {
            Button bt = rootViewQuick.findViewById(R.id.buttonStandardMode);
            if (bt != null) bt.setEnabled(true);
            bt = rootViewQuick.findViewById(R.id.buttonRainMode);
            if (bt != null) bt.setEnabled(true);
            bt = rootViewQuick.findViewById(R.id.buttonOffroadMode);
            if (bt != null) bt.setEnabled(true);
            bt = rootViewQuick.findViewById(R.id.buttonTestPump);
            if (bt != null) bt.setEnabled(true);
            bt = rootViewQuick.findViewById(R.id.buttonTestPumpLoop);
            if (bt != null) bt.setEnabled(true);

            setStatusSub();
        }
    }

    /**
     * Called only after setStatus has checked rootViewQuick. fa is set and cleared together with
     * it, so both are present here.
     */
    private static void setStatusSub()
    {
        TextView tv = rootViewQuick.findViewById(R.id.comment);
        if(tv != null) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(fa.getString(R.string.quick_pumpcount) + "\n" + Integer.toString(PagerActivity.mOilerParameter.Pumpvorgaenge) + " / " + Integer.toString(PagerActivity.mOilerParameter.TankVolumen));
        }
        // Remaining oil in percent
        FrameLayout fg = rootViewQuick.findViewById(R.id.frameOilGauge);
        if(fg != null) {
            fg.setVisibility(View.VISIBLE);
            if (gaugeOil != null) {
                // The remaining share is one minus Pumpvorgaenge over TankVolumen, as a whole
                // percent cut toward zero. Example: 30 of 200 gives 1 - 0.15 = 0.85, so 85. The
                // division is done in double so it is not cut to 0 first.
                gaugeOil.setHighValue((int) ((1.0 - (PagerActivity.mOilerParameter.Pumpvorgaenge / (double) PagerActivity.mOilerParameter.TankVolumen)) * 100));
            }
        }

        FrameLayout fgVoltage = rootViewQuick.findViewById(R.id.frameVoltageGauge);
        // The voltage parts are shown only when IQVersion is above 10, the same test setupVoltage
        // used when the view was built. gaugeVoltage is still null-checked because it is only
        // assigned when that test passed at creation.
        if(PagerActivity.mOilerParameter.IQVersion > 10) {
            if(fgVoltage != null) {
                fgVoltage.setVisibility(View.VISIBLE);
                if (gaugeVoltage != null) {
                    gaugeVoltage.setHighValue((float) PagerActivity.mOilerParameter.Spannung, 6, 16);
                }
            }
            // voltage info
            tv = rootViewQuick.findViewById(R.id.commentVoltage);
            if(tv != null) {
                tv.setVisibility(View.VISIBLE);
                // String.format uses the default locale here, so the decimal separator follows it
                // and may be a comma.
                tv.setText(fa.getString(R.string.voltage) + " " + String.format("%.1fV", PagerActivity.mOilerParameter.Spannung));
            }
        }else{
            // When IQVersion is 10 or less, the voltage text is hidden only if the voltage frame
            // exists.
            if(fgVoltage != null){
                fgVoltage.setVisibility(View.GONE);
                tv = rootViewQuick.findViewById(R.id.commentVoltage);
                if(tv != null) {
                    tv.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Each mode button sends one command and does nothing when
     * PagerActivity.IsValidBluetoothAddress() returns false.
     */
    private View.OnClickListener onClickStandard = new View.OnClickListener() {
        public void onClick(View v) {
            if(!PagerActivity.IsValidBluetoothAddress()) return;
            BluetoothManager.getInstance().SendMessage(OilerParameter.CommandNormalbetrieb());
        }
    };
    private View.OnClickListener onClickRain = new View.OnClickListener() {
        public void onClick(View v) {
            if(!PagerActivity.IsValidBluetoothAddress()) return;
            BluetoothManager.getInstance().SendMessage(OilerParameter.CommandRegenmodus());
        }
    };
    private View.OnClickListener onClickOffroad = new View.OnClickListener() {
        public void onClick(View v) {
            if(!PagerActivity.IsValidBluetoothAddress()) return;
            BluetoothManager.getInstance().SendMessage(OilerParameter.CommandOffroadmodus());
        }
    };
    /**
     * Sends the pump test command and then the load command, passing 100 and 200 as the second
     * arguments.
     */
    private View.OnClickListener onClickPumpSingle = new View.OnClickListener() {
        public void onClick(View v) {
            if(!PagerActivity.IsValidBluetoothAddress()) return;
            BluetoothManager.getInstance().SendMessage(OilerParameter.CommandTestPumpe(), 100);
            BluetoothManager.getInstance().SendMessage(OilerParameter.CommandLoad(), 200);
        }
    };
    /**
     * No address check is made here. The loop itself chooses simulation when the address is empty
     * or starts with "IQ".
     */
    private View.OnClickListener onClickPumpLoop = new View.OnClickListener() {
        public void onClick(View v) {
            Timber.d("+ onClickPumpLoop +");
            // A Handler made without a Looper binds to the current thread's Looper. Click
            // listeners run on the UI thread, so posts through it reach the views. Each click
            // replaces the previous Handler.
            updateHandler = new Handler();

            // Start pump loop dialog
            launchPumpDialog(v);
        }
    };

    private View.OnClickListener onClickImpulseDisplay = new View.OnClickListener() {
        public void onClick(View v) {
            Timber.d("+ onClickImpulseDisplay +");
            if(!PagerActivity.IsValidBluetoothAddress()) return;

            BluetoothManager.getInstance().SendMessage(OilerParameter.CommandImpulseDisplay(), 200);
        }
    };

    /**
     * Finds the oil gauge, ties the needle image's rotation to the gauge value, and sets its scale
     * tokens and colors. It expects rootViewQuick to be inflated already, as onCreateView does
     * first.
     */
    private void setupOil() {
        gaugeOil = rootViewQuick.findViewById(R.id.gaugeOil);

        final ImageView indicatorOil = rootViewQuick.findViewById(R.id.indicatorOil);
        // Posted so the pivot is computed after onCreateView returns, because a freshly inflated
        // view still reports a measured size of zero.
        indicatorOil.post(new Runnable() {
            @Override
            public void run() {
                // Set indicator rotation pivot
                int w = indicatorOil.getMeasuredWidth();
                int h = indicatorOil.getMeasuredHeight();
                // Multiplying before dividing keeps integer precision, since 42/244 alone would be
                // 0. Example: a width of 244 gives a pivot of 42, and a width of 488 gives 84.
                indicatorOil.setPivotX((w * 42)/244); //pixel of the axle in the image
                indicatorOil.setPivotY(h / 2);
            }
        });

        // Set default value
        gaugeOil.setHighValue(0);

        // Set blur effect
        float radius = 10;
        // An INNER blur with radius 10 is applied to the paint of the feature named
        // "ScGauge_Base".
        ScFeature base = gaugeOil.findFeature("ScGauge_Base");
        BlurMaskFilter filter = new BlurMaskFilter(radius,
                BlurMaskFilter.Blur.INNER);
        base.getPainter().setMaskFilter(filter);

        // Ten tokens read "10" to "100": index 0 is "10" and index 9 is "100".
        String[] tokens = new String[10];
        for(int i = 0; i < tokens.length; i++){
            tokens[i] = Integer.toString((i+1)*10);
        }
        gaugeOil.setTextTokens(tokens);
        // 12 dp is converted to pixels by Tools.pxFromDp; at density 2 this is 24 px.
        gaugeOil.setTextSize(Tools.pxFromDp(getContext(), 12));

        ScWriter writer = (ScWriter)gaugeOil.findFeature("ScGauge_Writer");
        writer.setTokenOffset(0, -40);

        // Changed by user event listener
        gaugeOil.setOnEventListener(new ScGauge.OnEventListener() {
            // Each value change is turned into an angle by the gauge and set as the needle image's
            // rotation around the pivot set above.
            public void onValueChange(float gvalue, float gpercentage) {
                // Rotate indicator to new pos
                float angle = gaugeOil.percentageToAngle(gpercentage);
                indicatorOil.setRotation(angle);
            }
        });

        // Appearance listener
        gaugeOil.setOnDrawListener(new ScGauge.OnDrawListener() {
            public void onBeforeDrawNotch(ScNotches.NotchInfo info) {
                // Index 0 is hidden, as is any index equal to or above the source's count.
                info.visible = info.index > 0 && info.index < info.source.getCount();
            }

            public void onBeforeDrawToken(ScWriter.TokenInfo info) {
                float value = gaugeOil.getHighValue();
                // The token whose index equals the high value divided by 10, cut to a whole
                // number, is black; all others are grey. Example: 85 gives 8, so the token at
                // index 8 is black.
                info.color = (int)(value / 10) == info.index ? Color.BLACK : Color.parseColor("#cccccc");
            }

            public void onBeforeDrawCopy(ScCopier.CopyInfo info) {}
            public void onBeforeDrawPointer(ScPointer.PointerInfo info) {}
        });
    }

    /**
     * Builds the voltage gauge only when IQVersion is above 10 at this moment. Otherwise it hides
     * the frame and leaves gaugeVoltage as it was, which setStatusSub checks for null.
     */
    private void setupVoltage() {
        // voltage gauge
        if(PagerActivity.mOilerParameter.IQVersion > 10) {
            gaugeVoltage = rootViewQuick.findViewById(R.id.gaugeVoltage);

            final ImageView indicatorVoltage = rootViewQuick.findViewById(R.id.indicatorVoltage);
            indicatorVoltage.post(new Runnable() {
                @Override
                public void run() {
                    // Set indicator rotation pivot
                    int w = indicatorVoltage.getMeasuredWidth();
                    int h = indicatorVoltage.getMeasuredHeight();
                    indicatorVoltage.setPivotX((w * 42) / 244); //pixel of the axle in the image
                    indicatorVoltage.setPivotY(h / 2);
                }
            });

            // Starts at the bounds 6 and 16, the same range setStatusSub passes with every
            // reading.
            gaugeVoltage.setLowValue(6);
            gaugeVoltage.setHighValue(16);

            // Set blur effect
            float radius = 10;
            ScFeature base = gaugeVoltage.findFeature("ScGauge_Base");
            BlurMaskFilter filter = new BlurMaskFilter(radius,
                    BlurMaskFilter.Blur.INNER);
            base.getPainter().setMaskFilter(filter);

            // Eleven tokens read "6" to "16", so a token's number is its index plus 6.
            String[] tokens = new String[11];
            for (int i = 0; i < tokens.length; i++) {
                tokens[i] = Integer.toString(i + 6);
            }
            gaugeVoltage.setTextTokens(tokens);
            gaugeVoltage.setTextSize(Tools.pxFromDp(getContext(), 12));

            ScWriter writer = (ScWriter) gaugeVoltage.findFeature("ScGauge_Writer");
            writer.setTokenOffset(0, -40);

            // Changed by user event listener
            gaugeVoltage.setOnEventListener(new ScGauge.OnEventListener() {
                public void onValueChange(float gvalue, float gpercentage) {
                    // Rotate indicator to new pos
                    float angle = gaugeVoltage.percentageToAngle(gpercentage);
                    indicatorVoltage.setRotation(angle);
                }
            });

            // Appearance listener
            gaugeVoltage.setOnDrawListener(new ScGauge.OnDrawListener() {
                public void onBeforeDrawNotch(ScNotches.NotchInfo info) {
                    info.visible = info.index > 0 && info.index < info.source.getCount();
                }

                public void onBeforeDrawToken(ScWriter.TokenInfo info) {
                    float value = gaugeVoltage.getHighValue();
                    // The integer part of the value is compared with the token's number, its index
                    // plus 6. Example: 12.6 gives 12, the token at index 6.
                    info.color = (int) (value) == info.index + 6 ? Color.BLACK : Color.parseColor("#cccccc");
                }

                public void onBeforeDrawCopy(ScCopier.CopyInfo info) {
                }

                public void onBeforeDrawPointer(ScPointer.PointerInfo info) {
                }
            });
        }else{
            FrameLayout fgVoltage = rootViewQuick.findViewById(R.id.frameVoltageGauge);
            if(fgVoltage != null)
                fgVoltage.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a dialog that back presses and outside touches cannot close, so it ends only through
     * its Cancel button or when the loop thread finishes. updateHandler must already be set, as
     * onClickPumpLoop does, because the thread posts through it.
     */
    public void launchPumpDialog(View view) {
        AlertDialog.Builder progressDialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater progressDialogInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alertLayoutProgress = progressDialogInflater.inflate(R.layout.progress_dialog, null);
        final TextView message = alertLayoutProgress.findViewById(R.id.message);
        progressDialogBuilder.setTitle(getContext().getText(R.string.text_please_wait));
        progressDialogBuilder.setView(alertLayoutProgress);
        progressDialogBuilder.setCancelable(false);
        // use getText to fetch tranlated text
        progressDialogBuilder.setNegativeButton(getContext().getText(R.string.button_Cancel), new DialogInterface.OnClickListener() {
            // Clearing the flag ends the loop at its next check. The dialog is closed at once
            // rather than waiting for the thread.
            public void onClick(DialogInterface dialog, int which) {
                pumpThreadRunning = false;
                dialog.dismiss();
            }
        });

        final AlertDialog progressDialog = progressDialogBuilder.create();
        progressDialog.show();


        // Auto loop
        Thread t = new Thread(new Runnable() {
            public void run() {
                Timber.d("+ PumpLoop Thread starting +");
                try {
                    // Both checks run before each pass. A newer launchPumpDialog sets pumpThread
                    // to its own thread, so this one drops out even though the flag is true again.
                    while (pumpThreadRunning && pumpThread == Thread.currentThread())
                    {
                        // If no real oiler then simulate by fake pump action
                        if (PagerActivity.mBtAddress.isEmpty() || PagerActivity.mBtAddress.startsWith("IQ")) {
                            // The simulation part
                            PagerActivity.mOilerParameter.Pumpvorgaenge += (PagerActivity.mOilerParameter.TankVolumen / 20);
                            // Each simulated pass adds a twentieth of TankVolumen, using integer
                            // division, and resets to 0 only once the count passes TankVolumen.
                            // Example: with 200 the count steps by 10 each second, reaches 200,
                            // then 210 is reset to 0. A TankVolumen below 20 gives a step of 0, so
                            // the count never changes.
                            if (PagerActivity.mOilerParameter.Pumpvorgaenge > PagerActivity.mOilerParameter.TankVolumen)
                                PagerActivity.mOilerParameter.Pumpvorgaenge = 0;
                            Thread.sleep(1000);
                        }else {
                            // On a real oiler the pass has no sleep of its own; these two sends
                            // are all it does before posting.
                            BluetoothManager.getInstance().SendMessage(OilerParameter.CommandTestPumpe(), 900);
                            BluetoothManager.getInstance().SendMessage(OilerParameter.CommandLoad(), 200);
                        }

                        // Copied into a final local so the posted Runnable shows the count of this
                        // pass, even if the field changes before the UI thread runs it.
                        final int counter = PagerActivity.mOilerParameter.Pumpvorgaenge;
                        Timber.d("+ PumpLoop Loop " + Integer.toString(counter));
                        // setStatus returns early once the page view is released, so a post
                        // arriving after onDestroyView changes only the dialog text.
                        updateHandler.post(new Runnable() {
                            public void run() {
                                // Show new pump count
                                message.setText(message.getContext().getText(R.string.text_pumping) + " " + Integer.toString(counter));
                                // Refresh status
                                setStatus();
                            }
                        });
                    }
                }catch (Exception e)
                {
                    Timber.e("+ PumpLoop Loop exception: " + e.getMessage());
                }

                // Reached both on a normal stop and after any exception, such as an interrupted
                // sleep. Both paths clear the flag, unless a newer loop has taken it over, and close
                // the dialog.
                if (pumpThread == Thread.currentThread())
                    pumpThreadRunning = false;
                progressDialog.dismiss();

                Timber.d("+ PumpLoop Thread done +");
            }
        });

        // pumpThread and the flag are set before start because the loop's first check reads both.
        // If the thread started first, it could see the old values and exit at once.
        pumpThread = t;
        pumpThreadRunning = true;
        t.start(); //Thread will start
    }
}
