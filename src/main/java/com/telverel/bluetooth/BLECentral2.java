/*
 * Reports whether the device's Bluetooth adapter is switched on, and holds a device record with
 * one address field.
 */
package com.telverel.bluetooth;

import android.bluetooth.BluetoothAdapter;

/**
 * Bluetooth is off in this build (MOPGlobal.useBluetooth()).
 */
public class BLECentral2 {
    public static boolean isEnableBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device with no default adapter counts as off, the same as an adapter that is disabled.
        return adapter != null && adapter.isEnabled();
    }

    public static class BleDeviceInfo {
        public String ipAddress;
    }
}
