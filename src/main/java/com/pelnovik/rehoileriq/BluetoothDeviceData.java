package com.pelnovik.rehoileriq;

/**
 * One entry of the device list: the name shown and the device id, which is the Bluetooth address
 * of a found device, "IQ11", "IQ10" or "IQ8" for a test device, or "0" for the "none found" entry.
 */
public class BluetoothDeviceData {
    private String name;
    private String deviceId;

    public BluetoothDeviceData(String a_oName, String a_oDeviceId) {
        name = a_oName;
        deviceId = a_oDeviceId;
    }

    public String getName() { return name; }
    public String getDeviceId() { return deviceId; }
}
