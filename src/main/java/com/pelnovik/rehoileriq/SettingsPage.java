/*
 * Shows and edits the oiler parameters held in PagerActivity.mOilerParameter, and sends changed
 * values to the device through BluetoothManager. setupItems parses OilerParameterString and copies
 * each field into the widgets under the static rootView. getItems reads the widgets back and
 * rebuilds the string; if any field fails to parse, it reparses the backup's string instead.
 * writeParameter compares mOilerParameter with mOilerParameterBackup field by field and sends a
 * prepare/save command pair for each difference, so the backup has to reflect what the device last
 * held. IQVersion 1 to 9 selects the older layout, which hides the rowIQ10 rows and shows the
 * processor.
 */
package com.pelnovik.rehoileriq;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import timber.log.Timber;

/**
 * A pager page whose listeners and static methods all work on the shared
 * PagerActivity.mOilerParameter and mOilerParameterBackup objects rather than on state of their
 * own.
 */
public class SettingsPage extends Fragment {

    private static final String TAG = "SettingsPage";

    /**
     * Static and shared by every instance and by the static methods. It is null before onCreateView
     * and after onDestroyView, and setupItems and setStatus return early in that case.
     */
    private static View rootView;


    /**
     * The context argument is not read; each call builds a new page with no arguments.
     */
    public static Fragment newInstance(Context context) {
        return new SettingsPage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.d("++ onCreateView activity_settings ++");

        // The inflated tree is stored in the static field before any widget lookup, because
        // setupItems, getItems and setStatus reach widgets only through it. A newer page's inflate
        // replaces it, which onDestroyView checks before clearing it.
        rootView = inflater.inflate(R.layout.settings_page, container, false);

        Button pumpreset = rootView.findViewById(R.id.pumpResetButton);
        pumpreset.setOnClickListener(onClickPumpReset);

        Switch notbetrieb = rootView.findViewById(R.id.notbetriebOnOff);
        notbetrieb.setOnCheckedChangeListener(onCheckedChangeNotbetrieb);

        Switch zeitbetrieb = rootView.findViewById(R.id.zeitbetriebOnOff);
        zeitbetrieb.setOnCheckedChangeListener(onCheckedChangeZeitbetrieb);

        Switch reedkontakt = rootView.findViewById(R.id.reedkontaktOnOff);
        reedkontakt.setOnCheckedChangeListener(onCheckedChangeReedkontakt);

        Switch impulselearn = rootView.findViewById(R.id.impulselearnOnOff);
        impulselearn.setOnCheckedChangeListener(onCheckedChangeImpulseLearn);

        Button load = rootView.findViewById(R.id.buttonLoadDevice);
        load.setOnClickListener(onClickLoad);

        Button write = rootView.findViewById(R.id.buttonWriteDevice);
        write.setOnClickListener(onClickWrite);

        Button standard = rootView.findViewById(R.id.buttonStandard);
        standard.setOnClickListener(onClickStandard);

        ImageButton searchUmfang = rootView.findViewById(R.id.searchUmfang);
        searchUmfang.setOnClickListener(onSearchUmfang);

        // On focus loss the typed circumference is committed to the model at once, not only on
        // Write. CommandSaveRadumdrehungen's result is dropped here, and Radumdrehungen is read
        // back right after it and shown in radumdrehungOelInput. Empty or non-numeric text makes
        // Integer.valueOf throw NumberFormatException; that is logged, and the model keeps its
        // previous Radumfang.
        final EditText editRadumfang = rootView.findViewById(R.id.radumfangInput);
        editRadumfang.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus == false) {
                    try {
                        String s = editRadumfang.getText().toString();
                        PagerActivity.mOilerParameter.Radumfang = Integer.valueOf(s);
                        PagerActivity.mOilerParameter.CommandSaveRadumdrehungen();
                        Timber.d("   Radumdrehungen: " + PagerActivity.mOilerParameter.Radumdrehungen);
                        TextView radumdrehungen = rootView.findViewById(R.id.radumdrehungOelInput);
                        radumdrehungen.setText(Integer.toString(PagerActivity.mOilerParameter.Radumdrehungen));
                    } catch(Exception e) {
                        Timber.e("Parse settings Radumfang:", e);
                    }
                }
            }
        });
        // Same steps as the circumference field, but for AbstandOelVorgaenge. Both inputs are
        // followed by the same CommandSaveRadumdrehungen call and refresh of radumdrehungOelInput.
        final EditText editAbstandOel = rootView.findViewById(R.id.abstandOelInput);
        editAbstandOel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus == false) {
                    try {
                        String s = editAbstandOel.getText().toString();
                        PagerActivity.mOilerParameter.AbstandOelVorgaenge = Integer.valueOf(s);
                        PagerActivity.mOilerParameter.CommandSaveRadumdrehungen();
                        Timber.d("   Radumdrehungen: " + PagerActivity.mOilerParameter.Radumdrehungen);
                        TextView radumdrehungen = rootView.findViewById(R.id.radumdrehungOelInput);
                        radumdrehungen.setText(Integer.toString(PagerActivity.mOilerParameter.Radumdrehungen));
                    } catch(Exception e) {
                        Timber.e("Parse settings AbstandOelVorgaenge:", e);
                    }
                }
            }
        });

        // setupItems fills and shows or hides rows first. For IQVersion 1 to 9, setStatus then
        // removes rowIQ10_1 from the table entirely.
        setupItems();
        setStatus();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Timber.d("++ ON START ++");
        Timber.d("++ ON START Done ++");
    }

    @Override
    public synchronized void onResume() {
        super.onResume();
        Timber.d("+ ON RESUME +");
        Timber.d("+ ON RESUME Done +");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view tree is released unless a newer page has already replaced it
        if (rootView == getView()) {
            rootView = null;
        }
    }

    /**
     * Copies the model into the widgets. It is static so that other pages and the dialog callback
     * can refresh this page. It returns with no effect while no view is attached.
     */
    public static void setupItems()
    {
        if(rootView == null)
        {
            return;
        }

        String s = PagerActivity.mOilerParameter.OilerParameterString;
        Timber.d("++ setupItems: " + s);

        // The model is reparsed from its own string before anything is shown. For that reason
        // onSearchUmfang calls UpdateParameterString before calling this.
        PagerActivity.mOilerParameter.ParseParameterString(s);

        Timber.d("++ setupItems: ");

        // Only IQVersion 1 to 9 takes the hiding branch; 0 and every value of 10 or more show the
        // rows. For example, IQVersion 9 hides all three rows, and 10 shows them. A row is touched
        // only when the Parameters table was found too.
        if( (PagerActivity.mOilerParameter.IQVersion>0)&&(PagerActivity.mOilerParameter.IQVersion<10))
        {
            TableLayout tll = rootView.findViewById(R.id.Parameters);
            TableRow row1 = rootView.findViewById(R.id.rowIQ10_1);
            if(tll !=null && row1 != null)
                row1.setVisibility(View.GONE);
            TableRow row2 = rootView.findViewById(R.id.rowIQ10_2);
            if(tll !=null && row2 != null)
                row2.setVisibility(View.GONE);
            TableRow row3 = rootView.findViewById(R.id.rowIQ10_3);
            if(tll !=null && row3 != null)
                row3.setVisibility(View.GONE);
        }
        else
        {
            TableLayout tll = rootView.findViewById(R.id.Parameters);
            TableRow row1 = rootView.findViewById(R.id.rowIQ10_1);
            if (tll != null && row1 != null)
                row1.setVisibility(View.VISIBLE);
            TableRow row2 = rootView.findViewById(R.id.rowIQ10_2);
            if (tll != null && row2 != null)
                row2.setVisibility(View.VISIBLE);
            TableRow row3 = rootView.findViewById(R.id.rowIQ10_3);
            if (tll != null && row3 != null)
                row3.setVisibility(View.VISIBLE);

        }

        // Any exception, such as a NullPointerException from a view missing in the layout, stops
        // filling at that widget and is logged. Widgets filled before it keep their new text.
        try {
            // The same 1 to 9 range as above. The older layout shows Processor with Version.
            // Otherwise only Version is shown, and ImpulseProOelVorgang is also filled.
            if( (PagerActivity.mOilerParameter.IQVersion>0)&&(PagerActivity.mOilerParameter.IQVersion<10) ) {
                Timber.d("   Processor: " + PagerActivity.mOilerParameter.Processor + ", Version: " + PagerActivity.mOilerParameter.Version);
                ((TextView) rootView.findViewById(R.id.Version)).setText("Processor: " + PagerActivity.mOilerParameter.Processor + ", Version: " + PagerActivity.mOilerParameter.Version);
            } else {
                Timber.d("   IQ10: " + "" + ", Version: " + PagerActivity.mOilerParameter.Version);
                ((TextView) rootView.findViewById(R.id.Version)).setText("Version: " + PagerActivity.mOilerParameter.Version);

                Timber.d("   Impulse/\u00d6lvorgang: " + PagerActivity.mOilerParameter.ImpulseProOelVorgang);
                ((TextView) rootView.findViewById(R.id.pumpimpulseInput)).setText(Integer.toString(PagerActivity.mOilerParameter.ImpulseProOelVorgang));
            }

            Timber.d("   ParameterString: " + PagerActivity.mOilerParameter.OilerParameterString);
            ((TextView)rootView.findViewById(R.id.ParameterString)).setText(PagerActivity.mOilerParameter.OilerParameterString);

            Timber.d("   Impulse: " + PagerActivity.mOilerParameter.Impulse);
            ((TextView) rootView.findViewById(R.id.impulseInput)).setText(Integer.toString(PagerActivity.mOilerParameter.Impulse));

            Timber.d("   Radumfang: " + PagerActivity.mOilerParameter.Radumfang);
            ((TextView) rootView.findViewById(R.id.radumfangInput)).setText(Integer.toString(PagerActivity.mOilerParameter.Radumfang));

            Timber.d("   AbstandOelVorgaenge: " + PagerActivity.mOilerParameter.AbstandOelVorgaenge);
            (( TextView) rootView.findViewById(R.id.abstandOelInput)).setText(Integer.toString(PagerActivity.mOilerParameter.AbstandOelVorgaenge));

            Timber.d("   Radumdrehungen: " + PagerActivity.mOilerParameter.Radumdrehungen);
            ( (TextView)rootView.findViewById(R.id.radumdrehungOelInput)).setText(Integer.toString(PagerActivity.mOilerParameter.Radumdrehungen));

            Timber.d("   LedTime: " + PagerActivity.mOilerParameter.LedTime);
            ((TextView) rootView.findViewById(R.id.leuchtdauerLEDInput)).setText(Integer.toString(PagerActivity.mOilerParameter.LedTime));

            Timber.d("   ReedKontakt: " + PagerActivity.mOilerParameter.ReedKontakt);
            // setChecked invokes onCheckedChangeReedkontakt only when the checked state actually
            // changes. That listener then sets ReedTime to 8 or 0 before the line below shows
            // ReedTime.
            Switch reedkontakt = rootView.findViewById(R.id.reedkontaktOnOff);
            if (PagerActivity.mOilerParameter.ReedKontakt) {
                reedkontakt.setChecked(true);
            } else {
                reedkontakt.setChecked(false);
            }

            Timber.d("   ReedTime: " + PagerActivity.mOilerParameter.ReedTime);
            ((TextView) rootView.findViewById(R.id.zeitReedkontaktInput)).setText(Integer.toString(PagerActivity.mOilerParameter.ReedTime));

            Timber.d("   Volumen: " + PagerActivity.mOilerParameter.TankVolumen);
            ((TextView) rootView.findViewById(R.id.tankvolumenInput)).setText(Integer.toString(PagerActivity.mOilerParameter.TankVolumen));

            Timber.d("   NotBetrieb: " + PagerActivity.mOilerParameter.NotBetrieb.toString());
            // Changing this switch runs onCheckedChangeNotbetrieb, which can clear ZeitBetrieb in
            // the model. The zeitbetrieb switch below is set from the model after that.
            Switch notbetrieb = rootView.findViewById(R.id.notbetriebOnOff);
            if (PagerActivity.mOilerParameter.NotBetrieb) {
                notbetrieb.setChecked(true);
            } else {
                notbetrieb.setChecked(false);
            }

            Timber.d("   ZeitBetrieb: " + PagerActivity.mOilerParameter.ZeitBetrieb.toString());
            Switch zeitbetrieb = rootView.findViewById(R.id.zeitbetriebOnOff);
            // zeitbetriebOnOff is null-checked here and in getItems, unlike the other switches.
            if(zeitbetrieb != null)
            {
                if (PagerActivity.mOilerParameter.ZeitBetrieb) {
                    zeitbetrieb.setChecked(true);
                } else {
                    zeitbetrieb.setChecked(false);
                }
            }

            Timber.d("   Pumpvorgaenge: " + PagerActivity.mOilerParameter.Pumpvorgaenge);
            TextView pumpInput = rootView.findViewById(R.id.pumpInput);
            pumpInput.setText(Integer.toString(PagerActivity.mOilerParameter.Pumpvorgaenge));
        } catch(Exception e)
        {
            Timber.e("++ setupItems failed: " + e);
        }
    }

    /**
     * The reverse of setupItems: parses each widget into the model, then rebuilds
     * OilerParameterString. onClickWrite calls it before writeParameter, which compares the result
     * against the backup.
     */
    public static void getItems()
    {
        Timber.d("++ getItems: ");
        // The first empty or non-numeric field throws, and the remaining blocks are skipped.
        // Fields parsed before it stay changed until the catch reparses the backup string.
        try {

            {
                EditText edit = rootView.findViewById(R.id.pumpimpulseInput);
                // Only pumpimpulseInput is null-checked before parsing.
                if(edit != null) {
                    String s = edit.getText().toString();
                    PagerActivity.mOilerParameter.ImpulseProOelVorgang = Integer.valueOf(s);
                    Timber.d("++ getItems ImpulseProOelVorgang: " + PagerActivity.mOilerParameter.ImpulseProOelVorgang);
                }
            }
            {
                EditText edit = rootView.findViewById(R.id.impulseInput);
                String s = edit.getText().toString();
                PagerActivity.mOilerParameter.Impulse = Integer.valueOf(s);
                Timber.d("++ getItems Impulse: " + PagerActivity.mOilerParameter.Impulse);
            }
            {
                EditText edit = rootView.findViewById(R.id.radumfangInput);
                String s = edit.getText().toString();
                PagerActivity.mOilerParameter.Radumfang = Integer.valueOf(s);
                Timber.d("++ getItems Radumfang: " + PagerActivity.mOilerParameter.Radumfang);
                // Radumdrehungen is recomputed here from the new Radumfang, but the block reading
                // radumdrehungOelInput below sets it again from that text.
                PagerActivity.mOilerParameter.CommandSaveRadumdrehungen();
            }
            {
                EditText edit = rootView.findViewById(R.id.abstandOelInput);
                String s = edit.getText().toString();
                PagerActivity.mOilerParameter.AbstandOelVorgaenge = Integer.valueOf(s);
                Timber.d("++ getItems AbstandOelVorgaenge: " + PagerActivity.mOilerParameter.AbstandOelVorgaenge);
            }
            {
                // Radumdrehungen ends up as whatever radumdrehungOelInput shows. The focus
                // listeners keep that text current.
                TextView textview = rootView.findViewById(R.id.radumdrehungOelInput);
                String s = textview.getText().toString();
                PagerActivity.mOilerParameter.Radumdrehungen = Integer.valueOf(s);
                Timber.d("++ getItems Radumdrehungen: " + PagerActivity.mOilerParameter.Radumdrehungen);
            }
            {
                EditText edit = rootView.findViewById(R.id.leuchtdauerLEDInput);
                String s = edit.getText().toString();
                PagerActivity.mOilerParameter.LedTime = Integer.valueOf(s);
                Timber.d("++ getItems LedTime: " + PagerActivity.mOilerParameter.LedTime);
            }
            {
                Switch onoff = rootView.findViewById(R.id.reedkontaktOnOff);
                PagerActivity.mOilerParameter.ReedKontakt = onoff.isChecked();
                Timber.d("++ getItems ReedKontakt: " + PagerActivity.mOilerParameter.ReedKontakt.toString());
            }
            {
                EditText edit = rootView.findViewById(R.id.zeitReedkontaktInput);
                String s = edit.getText().toString();
                PagerActivity.mOilerParameter.ReedTime = Integer.valueOf(s);
                Timber.d("++ getItems ReedTime: " + PagerActivity.mOilerParameter.ReedTime);
            }
            {
                EditText edit = rootView.findViewById(R.id.tankvolumenInput);
                String s = edit.getText().toString();
                PagerActivity.mOilerParameter.TankVolumen = Integer.valueOf(s);
                Timber.d("++ getItems Volumen: " + PagerActivity.mOilerParameter.TankVolumen);
            }
            {
                Switch onoff = rootView.findViewById(R.id.notbetriebOnOff);
                PagerActivity.mOilerParameter.NotBetrieb = onoff.isChecked();
                Timber.d("++ getItems NotBetrieb: " + PagerActivity.mOilerParameter.NotBetrieb.toString());
            }
            {
                Switch onoff = rootView.findViewById(R.id.zeitbetriebOnOff);
                if(onoff != null)
                {
                    PagerActivity.mOilerParameter.ZeitBetrieb = onoff.isChecked();
                    Timber.d("++ getItems ZeitBetrieb: " + PagerActivity.mOilerParameter.ZeitBetrieb.toString());
                }
            }
            {
                TextView textview = rootView.findViewById(R.id.pumpInput);
                String s = textview.getText().toString();
                PagerActivity.mOilerParameter.Pumpvorgaenge = Integer.valueOf(s);
                Timber.d("++ getItems Pumpvorgaenge: " + PagerActivity.mOilerParameter.Pumpvorgaenge);
            }

            // This is reached only when every field parsed, so the string is rebuilt only from a
            // complete set of values.
            String result = PagerActivity.mOilerParameter.CreateParameterString();
            PagerActivity.mOilerParameter.OilerParameterString = result;
            Timber.d("++ getItems result: " + PagerActivity.mOilerParameter.OilerParameterString);
        } catch (Exception e)
        {
            Timber.e("++ getItems exception: " + e.getMessage());
            // restore the last known parameters
            String oldItems = PagerActivity.mOilerParameterBackup.OilerParameterString;
            PagerActivity.mOilerParameter.ParseParameterString(oldItems);
        }
    }

    /**
     * Sends only what differs from mOilerParameterBackup. Each change is sent as a static Prepare
     * command followed by the instance's Save command, each with the same 100 argument. If the
     * model equals the backup, nothing is sent.
     */
    public static void writeParameter()
    {
        // IQVersion 10 or more also compares ImpulseProOelVorgang and ZeitBetrieb. A ZeitBetrieb
        // difference is sent with the NotBetrieb prepare/save pair.
        if( PagerActivity.mOilerParameter.IQVersion >= 10 )
        {
            if(PagerActivity.mOilerParameter.ImpulseProOelVorgang != PagerActivity.mOilerParameterBackup.ImpulseProOelVorgang) {
                Timber.d("++ writeParameter: Impulse per pump process changed to " + PagerActivity.mOilerParameter.ImpulseProOelVorgang + " from " + PagerActivity.mOilerParameterBackup.ImpulseProOelVorgang);
                BluetoothManager.getInstance().SendMessage(OilerParameter.CommandSaveImpulsePerPumpPrepare(), 100);
                BluetoothManager.getInstance().SendMessage(PagerActivity.mOilerParameter.CommandSaveImpulsePerPump(), 100);
            }
            if(PagerActivity.mOilerParameter.ZeitBetrieb != PagerActivity.mOilerParameterBackup.ZeitBetrieb) {
                Timber.d("++ writeParameter: Time mode changed to " + PagerActivity.mOilerParameter.ZeitBetrieb + " from " + PagerActivity.mOilerParameterBackup.ZeitBetrieb);
                BluetoothManager.getInstance().SendMessage(OilerParameter.CommandSaveNotBetriebPrepare(), 100);
                BluetoothManager.getInstance().SendMessage(PagerActivity.mOilerParameter.CommandSaveNotBetrieb(), 100);
            }
        }

        if(PagerActivity.mOilerParameter.Impulse != PagerActivity.mOilerParameterBackup.Impulse) {
            Timber.d("++ writeParameter: Impulse changed to " + PagerActivity.mOilerParameter.Impulse + " from " + PagerActivity.mOilerParameterBackup.Impulse);
            BluetoothManager.getInstance().SendMessage(OilerParameter.CommandSaveImpulsePrepare(), 100);
            BluetoothManager.getInstance().SendMessage(PagerActivity.mOilerParameter.CommandSaveImpulse(), 100);
        }
        // A change in either value sends all three pairs, including Radumdrehungen. For example,
        // Radumfang going from 2000 to 2100 with AbstandOelVorgaenge unchanged still sends six
        // messages.
        if(PagerActivity.mOilerParameter.Radumfang != PagerActivity.mOilerParameterBackup.Radumfang || PagerActivity.mOilerParameter.AbstandOelVorgaenge != PagerActivity.mOilerParameterBackup.AbstandOelVorgaenge) {
            Timber.d("++ writeParameter: Radumfang changed " + PagerActivity.mOilerParameterBackup.Radumfang + " -> " + PagerActivity.mOilerParameter.Radumfang);
            Timber.d("++ writeParameter: AbstandOelVorgaenge changed " + PagerActivity.mOilerParameterBackup.AbstandOelVorgaenge + " -> " + PagerActivity.mOilerParameter.AbstandOelVorgaenge);
            BluetoothManager.getInstance().SendMessage(OilerParameter.CommandSaveRadumfangPrepare(), 100);
            BluetoothManager.getInstance().SendMessage(PagerActivity.mOilerParameter.CommandSaveRadumfang(), 100);
            BluetoothManager.getInstance().SendMessage(OilerParameter.CommandSaveAbstandOelVorgaengePrepare(), 100);
            BluetoothManager.getInstance().SendMessage(PagerActivity.mOilerParameter.CommandSaveAbstandOelVorgaenge(), 100);
            BluetoothManager.getInstance().SendMessage(OilerParameter.CommandSaveRadumdrehungenPrepare(), 100);
            BluetoothManager.getInstance().SendMessage(PagerActivity.mOilerParameter.CommandSaveRadumdrehungen(), 100);
        }
        if(PagerActivity.mOilerParameter.LedTime != PagerActivity.mOilerParameterBackup.LedTime) {
            Timber.d("++ writeParameter: LedTime changed "+PagerActivity.mOilerParameterBackup.LedTime + " -> " + PagerActivity.mOilerParameter.LedTime);
            BluetoothManager.getInstance().SendMessage(OilerParameter.CommandSaveLedTimePrepare(), 100);
            BluetoothManager.getInstance().SendMessage(PagerActivity.mOilerParameter.CommandSaveLedTime(), 100);
        }
        if(PagerActivity.mOilerParameter.ReedTime != PagerActivity.mOilerParameterBackup.ReedTime) {
            Timber.d("++ writeParameter: ReedTime changed "+PagerActivity.mOilerParameterBackup.ReedTime + " -> " + PagerActivity.mOilerParameter.ReedTime);
            BluetoothManager.getInstance().SendMessage(OilerParameter.CommandSaveReedTimePrepare(), 100);
            BluetoothManager.getInstance().SendMessage(PagerActivity.mOilerParameter.CommandSaveReedTime(), 100);
        }
        // NotBetrieb is a Boolean object, so it is compared by value with equals.
        if(!PagerActivity.mOilerParameter.NotBetrieb.equals(PagerActivity.mOilerParameterBackup.NotBetrieb)) {
            Timber.d("++ writeParameter: NotBetrieb changed "+PagerActivity.mOilerParameterBackup.NotBetrieb.toString() + " -> " + PagerActivity.mOilerParameter.NotBetrieb.toString());
            BluetoothManager.getInstance().SendMessage(OilerParameter.CommandSaveNotBetriebPrepare(), 100);
            BluetoothManager.getInstance().SendMessage(PagerActivity.mOilerParameter.CommandSaveNotBetrieb(), 100);
        }
        if(PagerActivity.mOilerParameter.TankVolumen != PagerActivity.mOilerParameterBackup.TankVolumen) {
            Timber.d("++ writeParameter: Volumen changed to "+PagerActivity.mOilerParameter.TankVolumen);
            BluetoothManager.getInstance().SendMessage(OilerParameter.CommandSaveTankVolumenPrepare(), 100);
            BluetoothManager.getInstance().SendMessage(PagerActivity.mOilerParameter.CommandSaveTankVolumen(), 100);
        }
    }

    /**
     * On sets ReedTime to 8, off sets it to 0, and the value is shown. It reaches the device only
     * through Write, where getItems reads it back from zeitReedkontaktInput.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeReedkontakt = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            Timber.d("+ onCheckedChangeReedkontakt : "+b);
            if(b) {
                PagerActivity.mOilerParameter.ReedTime = 8;
            } else {
                PagerActivity.mOilerParameter.ReedTime = 0;
            }
            TextView zeit  = rootView.findViewById(R.id.zeitReedkontaktInput);
            zeit.setText(Integer.toString(PagerActivity.mOilerParameter.ReedTime));
        }
    };
    /**
     * Checking Notbetrieb clears ZeitBetrieb, while unchecking it leaves ZeitBetrieb unchanged.
     * Both switches are then synced to the model, and setChecked re-enters the other listener only
     * on a real state change. Example: with Zeitbetrieb on, checking Notbetrieb sets Not=true and
     * Zeit=false. zeitb.setChecked(false) then runs the Zeitbetrieb listener with false, which
     * sets the same values again.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeNotbetrieb = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            Timber.d("+ onCheckedChangeNotbetrieb : "+b);
            if(b) {
                PagerActivity.mOilerParameter.NotBetrieb = true;
                PagerActivity.mOilerParameter.ZeitBetrieb = false;
            } else {
                PagerActivity.mOilerParameter.NotBetrieb = false;
            }
            Switch notb = rootView.findViewById(R.id.notbetriebOnOff);
            if(notb != null)
                notb.setChecked(PagerActivity.mOilerParameter.NotBetrieb);
            Switch zeitb = rootView.findViewById(R.id.zeitbetriebOnOff);
            if(zeitb != null)
                zeitb.setChecked(PagerActivity.mOilerParameter.ZeitBetrieb);
        }
    };
    /**
     * Stricter than Notbetrieb: exactly one of the two modes is on after this runs. Unchecking
     * Zeitbetrieb turns NotBetrieb on. notb.setChecked(true) then runs the Notbetrieb listener,
     * which keeps ZeitBetrieb false.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeZeitbetrieb = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            Timber.d("+ onCheckedChangeZeitbetrieb : "+b);
            if(b) {
                PagerActivity.mOilerParameter.ZeitBetrieb = true;
                PagerActivity.mOilerParameter.NotBetrieb = false;
            } else {
                PagerActivity.mOilerParameter.ZeitBetrieb = false;
                PagerActivity.mOilerParameter.NotBetrieb = true;
            }
            Switch notb = rootView.findViewById(R.id.notbetriebOnOff);
            if(notb != null)
                notb.setChecked(PagerActivity.mOilerParameter.NotBetrieb);
            Switch zeitb = rootView.findViewById(R.id.zeitbetriebOnOff);
            if(zeitb != null)
                zeitb.setChecked(PagerActivity.mOilerParameter.ZeitBetrieb);
        }
    };
    /**
     * Only turning the switch on sends the learn-mode pair; turning it off sends nothing.
     * setupItems never sets this switch.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeImpulseLearn = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            Timber.d("+ onCheckedChangeImpulseLearn : "+b);
            if(b) {
                BluetoothManager.getInstance().SendMessage(OilerParameter.CommandImpulseLearnModePrepare(),100);
                BluetoothManager.getInstance().SendMessage(OilerParameter.CommandImpulseLearnMode(),100);
            }
        }
    };

    /**
     * IQVersion below 10, including 0, uses the defaults for version 8; otherwise the defaults for
     * the current version are used. The backup gets the same defaults, so a later Write compares
     * edits against them rather than against the device's values.
     */
    private View.OnClickListener onClickStandard = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if( PagerActivity.mOilerParameter.IQVersion < 10 ) {
                PagerActivity.mOilerParameter.ParseParameterString(OilerParameter.DefaultParameterString(8));
                PagerActivity.mOilerParameterBackup.ParseParameterString(OilerParameter.DefaultParameterString(8));
            } else {
                String defaults = OilerParameter.DefaultParameterString(PagerActivity.mOilerParameter.IQVersion);
                PagerActivity.mOilerParameter.ParseParameterString(defaults);
                PagerActivity.mOilerParameterBackup.ParseParameterString(defaults);
            }
            setupItems();
            QuickAccessPage.setStatus();

        }
    };
    /**
     * Opens the tyre dialog. On a positive result, the tyre circumference becomes Radumfang, and a
     * rim of 0 also sets Impulse to 2. The string is updated before setupItems reparses it.
     * QuickAccessPage.setStatus runs as soon as the dialog is shown, not after the choice.
     */
    private View.OnClickListener onSearchUmfang = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            TyreSelectDialog tyreSelectDialog = new TyreSelectDialog();
            tyreSelectDialog.setOnDialogResultListener(new TyreSelectDialog.OnDialogResultListener() {
                @Override
                public void onPositiveResult(TyreDimension tyreDimension) {
                    if(tyreDimension.getRim() == 0)
                    {
                        PagerActivity.mOilerParameter.Impulse = 2;
                    }

                    int value = tyreDimension.getCircumference();
                    PagerActivity.mOilerParameter.Radumfang = value;
                    PagerActivity.mOilerParameter.CommandSaveRadumdrehungen();
                    PagerActivity.mOilerParameter.UpdateParameterString();
                    Timber.d("   Radumfang: " + PagerActivity.mOilerParameter.Radumfang);
                    setupItems();
                }

                @Override
                public void onNegativeResult() {
                }
            });
            tyreSelectDialog.show(fm,"TyreSelectDialog");
            QuickAccessPage.setStatus();
        }
    };
    private View.OnClickListener onClickLoad = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a valid Bluetooth address nothing is sent. Otherwise the load command goes
            // out and this page is not refreshed here.
            if(!PagerActivity.IsValidBluetoothAddress()) {
                return;
            }
            BluetoothManager.getInstance().SendMessage(OilerParameter.CommandLoad());
        }
    };
    private View.OnClickListener onClickWrite = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The widgets are read into the model before the address check, so the model changes
            // even when nothing can be sent.
            getItems();
            if(!PagerActivity.IsValidBluetoothAddress()) {
                return;
            }

            writeParameter();

            // The backup is updated only after writeParameter has compared against it; the order
            // matters. Swapping the two would make every field look unchanged and send nothing.
            PagerActivity.mOilerParameterBackup.ParseParameterString(PagerActivity.mOilerParameter.OilerParameterString);

            BluetoothManager.getInstance().SendMessage(OilerParameter.CommandLoad(), 100);
        }
    };

    private View.OnClickListener onClickPumpReset = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Timber.d("++ onPumpResetClicked");

            // Without a valid address the count is zeroed locally, round-tripped through the
            // parameter string, and redisplayed. With a valid address the reset with 0 is sent,
            // followed by a load, and the device's answer is left to arrive elsewhere.
            if (!PagerActivity.IsValidBluetoothAddress()) {
                PagerActivity.mOilerParameter.Pumpvorgaenge = 0;
                String s = PagerActivity.mOilerParameter.CreateParameterString();
                PagerActivity.mOilerParameter.ParseParameterString(s);

                setupItems();

            } else {
                BluetoothManager.getInstance().SendMessage(OilerParameter.CommandSavePumpResetPrepare(), 100);
                BluetoothManager.getInstance().SendMessage(PagerActivity.mOilerParameter.CommandSavePumpReset(0), 100);

                BluetoothManager.getInstance().SendMessage(OilerParameter.CommandLoad(), 100);

                // Pauses the calling thread for 100 ms after queueing the three messages.
                SettingsPage.this.Wait(100);
            }
        }
    };

    /**
     * For IQVersion 1 to 9, removes rowIQ10_1 from the Parameters table. Afterwards setupItems
     * cannot find that row and skips it, so it stays gone until the layout is inflated again.
     */
    public static void setStatus() {
        if(rootView == null)
        {
            return;
        }
        if( (PagerActivity.mOilerParameter.IQVersion>0)&&(PagerActivity.mOilerParameter.IQVersion<10))
        {
            TableLayout tll = rootView.findViewById(R.id.Parameters);
            TableRow row1 = rootView.findViewById(R.id.rowIQ10_1);
            if(tll != null && row1 != null)
                tll.removeView(row1);
        }

    }

    /**
     * Sleeps for the given time. An InterruptedException is logged and ends the pause early.
     */
    private void Wait(int milliSeconds){
        try{
            Thread.sleep(milliSeconds);
        }
        catch(InterruptedException e) {
            Timber.e(e);
        }
    }

}
