/*
 * Lets the user pick a tyre size from a bundled asset file, grouped by rim. onCreateDialog builds
 * the alert with OK and Cancel buttons. onStart loads the asset, groups the tyres by rim into a
 * header list and a child map, and binds them to the expandable list through TyreListAdapter. OK
 * passes a copy of the adapter's selection to the listener, and Cancel reports a negative result.
 * Without a listener set through setOnDialogResultListener, both buttons only close the dialog.
 */
package com.pelnovik.rehoileriq;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class TyreSelectDialog extends DialogFragment {

    private List<Integer> listDataHeader;
    private HashMap<Integer, List<TyreDimension>> listDataChild;
    private TyreListAdapter listAdapter = null;
    private ExpandableListView expListView = null;
    /**
     * This is optional. When it is null, no result is reported.
     */
    private OnDialogResultListener onDialogResultListener;


    public interface OnDialogResultListener {
        void onPositiveResult(TyreDimension tyre);

        void onNegativeResult();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        builder.setTitle(R.string.selectTyre);

        View view = inflater.inflate(R.layout.dialog_tyreselect, null);
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(view)
        // Add action buttons
                .setPositiveButton(R.string.button_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // With nothing selected, OK cancels the dialog and the listener gets
                        // neither callback.
                        if(onDialogResultListener != null) {
                            // The selection is copied, so the object the listener receives is
                            // detached from the list's checked flags.
                            TyreDimension tyreDimension = listAdapter.getSelectedItem();
                            if (tyreDimension != null)
                                onDialogResultListener.onPositiveResult(new TyreDimension(tyreDimension));
                            else {
                                TyreSelectDialog.this.getDialog().cancel();
                            }
                        }
                        TyreSelectDialog.this.getDialog().dismiss();
                    }
                })
                .setNegativeButton(R.string.button_Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if(onDialogResultListener != null)
                            onDialogResultListener.onNegativeResult();
                        TyreSelectDialog.this.getDialog().cancel();
                    }
                });
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        loadTyres();

        // super.onStart shows the dialog, so its views can be found here. Each start reloads the
        // data and builds a new adapter, so any earlier selection is lost.
        expListView = getDialog().findViewById(R.id.listTyres);
        listAdapter = new TyreListAdapter(getContext(), listDataHeader, listDataChild);
        expListView.setAdapter(listAdapter);
    }

    public void setOnDialogResultListener(OnDialogResultListener dialogResultListener) {
        this.onDialogResultListener = dialogResultListener;
    }


    private void loadTyres() {

        TyreReader reader = new TyreReader();

        AssetManager assetManager = getContext().getAssets();

        if (assetManager == null) return;

        List<TyreDimension> tyres = null;
        try {
            InputStream tyreStream = assetManager.open("Abrollumfang.json");
            tyres = reader.readJsonStream(tyreStream);
            tyreStream.close();

        } catch (Exception e) {
            Timber.e(e);
        }

        // The collections are created before the null check, so a failed read leaves empty groups
        // rather than null ones.
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();
        if (tyres == null) return;

        // Group the tyres by rim size
        for (int pos = 0; pos < tyres.size(); pos++) {
            TyreDimension tyre = tyres.get(pos);
            // Headers follow the order in which rims first appear. Example: rims 16, 17, 16 give
            // headers [16, 17], with two tyres under 16.
            if (listDataHeader.indexOf(tyre.getRim()) < 0) {
                listDataHeader.add(tyre.getRim());

                // The list is wrapped in an ArrayList because Arrays.asList is fixed-size and
                // later tyres are added to it.
                List<TyreDimension> children = new ArrayList<TyreDimension>(Arrays.asList(tyre));
                listDataChild.put(tyre.getRim(), children);
            } else {
                listDataChild.get(tyre.getRim()).add(tyre);
            }

        }
    }
}
