package com.telverel.bluetooth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started only where Bluetooth is used, which this build never does; it scans nothing.
 */
public class BLEScanService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
