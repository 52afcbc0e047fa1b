package com.telverel.screenmirroring.wps;

/**
 * Told which side of the device is up; each returns whether it handled the change.
 */
public interface OnOrientationChangedListener {
    boolean onTopUp();
    boolean onBottomUp();
    boolean onRightUp();
    boolean onLeftUp();
}
