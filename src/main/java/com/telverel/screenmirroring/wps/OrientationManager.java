package com.telverel.screenmirroring.wps;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.OrientationEventListener;

/**
 * Turns the sensor's orientation into one call on the listener each time the quarter changes.
 * The current degree is the display rotation of that quarter: top up 0, left up 90, bottom up 180,
 * right up 270. The listener is called on a thread of its own, since it may renegotiate with the
 * receiver over the network.
 */
public class OrientationManager extends OrientationEventListener {
    private static int sCurrentDegree = 0;
    private final OnOrientationChangedListener mListener;
    private final HandlerThread mThread = new HandlerThread("OrientationManager");
    private final Handler mHandler;

    public OrientationManager(Context context, OnOrientationChangedListener listener) {
        super(context);
        mListener = listener;
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
    }

    @Override
    public void disable() {
        super.disable();
        mThread.quit();
    }

    public static int getCurrentDegree() {
        return sCurrentDegree;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == ORIENTATION_UNKNOWN)
            return;
        final int degree = (360 - (orientation + 45) / 90 % 4 * 90) % 360;
        if (degree == sCurrentDegree)
            return;
        sCurrentDegree = degree;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (degree) {
                    case 0: mListener.onTopUp(); break;
                    case 90: mListener.onLeftUp(); break;
                    case 180: mListener.onBottomUp(); break;
                    default: mListener.onRightUp(); break;
                }
            }
        });
    }
}
