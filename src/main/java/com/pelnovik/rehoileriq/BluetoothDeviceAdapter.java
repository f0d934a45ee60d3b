/*
 * Backs a RecyclerView list of Bluetooth devices, each shown as a card with its name and device
 * id. add appends and insert places a row at a given index; both first create the list if it is
 * null and both skip any device whose id equals one already listed. Every change that alters the
 * list calls notifyDataSetChanged, so all rows are rebound. Clicking a card hands that row's data
 * to the handler registered through setOnBluetoothDeviceSelected, if one is set.
 */
package com.pelnovik.rehoileriq;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Bluetooth Device Adapter
 */
public class BluetoothDeviceAdapter
        extends RecyclerView.Adapter<BluetoothDeviceAdapter.DeviceViewHolder> {

    /**
     * Holds the reference passed to the constructor, so the caller and the adapter see the same
     * list; it may stay null until add or insert creates one.
     */
    List<BluetoothDeviceData> bluetoothDeviceDatas = null;
    private BluetoothDeviceSelected onBluetoothDeviceSelectedHandler;
    /**
     * Constructor
     * @param a_oBluetoothDeviceDatas Initial data.
     */
    BluetoothDeviceAdapter(List<BluetoothDeviceData> a_oBluetoothDeviceDatas) {
        this.bluetoothDeviceDatas = a_oBluetoothDeviceDatas;
    }

    /**
     * Clear device list.
     */
    public void clear(){
        // A null list is left as it is and no change is reported.
        if(bluetoothDeviceDatas != null) {
            bluetoothDeviceDatas.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Add data
     * @param a_oBluetoothDataDevice Data to add if not already in list.
     */
    public void add(BluetoothDeviceData a_oBluetoothDataDevice) {
        if(bluetoothDeviceDatas == null){
            bluetoothDeviceDatas  = new ArrayList<>();
        }
        // Duplicates are found by comparing device ids with equals. For example, with "IQ10"
        // already listed, adding another "IQ10" leaves the list unchanged and sends no
        // notification.
        boolean found = false;
        for(BluetoothDeviceData device: bluetoothDeviceDatas) {
            if (device.getDeviceId().equals(a_oBluetoothDataDevice.getDeviceId())) {
                found = true;
                break;
            }
        }
        if(!found) {
            bluetoothDeviceDatas.add(a_oBluetoothDataDevice);
            notifyDataSetChanged();
        }
    }

    /**
     * Insert data
     *
     * @param a_oBluetoothDataDevice Device .
     * @param a_oPosition             Position to insert.
     */
    public void insert(BluetoothDeviceData a_oBluetoothDataDevice, int a_oPosition) {
        if(bluetoothDeviceDatas == null){
            bluetoothDeviceDatas  = new ArrayList<>();
        }
        boolean found = false;
        for(BluetoothDeviceData device: bluetoothDeviceDatas) {
            if (device.getDeviceId().equals(a_oBluetoothDataDevice.getDeviceId())) {
                found = true;
                break;
            }
        }
        if(!found) {
            // The position must lie between 0 and the current size, or List.add throws
            // IndexOutOfBoundsException. Inserting at 0 puts the newest device at the top.
            bluetoothDeviceDatas.add(a_oPosition, a_oBluetoothDataDevice);
            notifyDataSetChanged();
        }
    }

    @Override
    public BluetoothDeviceAdapter.DeviceViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.bluetooth_device_card, parent, false);
        return new DeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BluetoothDeviceAdapter.DeviceViewHolder holder, final int position) {
        holder.textViewName.setText(bluetoothDeviceDatas.get(position).getName());
        holder.textViewAddress.setText(bluetoothDeviceDatas.get(position).getDeviceId());
        // Each bind sets a fresh listener that captures this position. Because every change
        // rebinds all rows, the captured position keeps matching the current list.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("BluetoothDeviceAdapter","Click-"+position);
                // With no handler set, a click is only logged.
                if(onBluetoothDeviceSelectedHandler != null) {
                    onBluetoothDeviceSelectedHandler.onBluetoothDeviceSelected(bluetoothDeviceDatas.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A list that was never created counts as zero rows.
        if(bluetoothDeviceDatas == null){
            return 0;
        }
        return bluetoothDeviceDatas.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView a_oRecyclerView) {
        super.onAttachedToRecyclerView(a_oRecyclerView);
    }

    /////////////////////////////////////////////
    /// Inner class
    /////////////////////////////////////////////

    public static class DeviceViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        ImageView imageView;
        TextView textViewName;
        TextView textViewAddress;

        /**
         * Constructor
         * @param v View.
         */
        DeviceViewHolder(View v) {
            super(v);
            // The four views are looked up once per holder, so binding a recycled card needs no
            // further view searches.
            cardView = v.findViewById(R.id.deviceCard);
            imageView = v.findViewById(R.id.deviceImage);
            textViewName  = v.findViewById(R.id.deviceName);
            textViewAddress  = v.findViewById(R.id.deviceAddress);
        }
    }

    /***
     * Set On Bluetooth Device Selected, notification handler
     */
    public void setOnBluetoothDeviceSelected(BluetoothDeviceSelected a_oOnBluetoothDeviceSelected){
        onBluetoothDeviceSelectedHandler = a_oOnBluetoothDeviceSelected;
    }

    /**
     * Implemented by the screen showing the list to receive the device the user tapped.
     */
    public interface BluetoothDeviceSelected {
        void onBluetoothDeviceSelected(BluetoothDeviceData a_oBluetoothDeviceData);
    }

}
