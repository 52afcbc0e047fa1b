package com.telverel.wpstool;

/**
 * Told of what happens on the link to the receiver. The calls come from the thread that did the
 * work, not the UI thread.
 */
public interface WPSListener {
    void onStartPlayImage(byte split);
    void onStopPlayImage();
    void onConnectClose();
    void onLoginDone(String ip, WPSManager.STATUS status, int result);
    void onLogOutDone();
    void onSendIBError();
    void onResolutionChanged(int height, int width);
    void onRequestFullFrame();
    void onStartPlayImageDone(boolean bSuccess, Exception e, int req);
    void onStopPlayImageDone(boolean bSuccess, Exception e);
}
