/*
 * One shared instance holds the link status, the split area, and the receiver's capability and
 * property from the last successful login. Login, Logout and StopPlayImage drive SenderUtil,
 * update the status and then tell every listener on the calling thread. onConnectClose arrives
 * from SenderUtil because the adapter passes itself at login. The listener list is copy-on-write,
 * so listeners can add or remove themselves during a notification without disturbing it. The
 * status goes from DISCONNECTED to STOP on login, to PLAY_IMAGE when WPSHolder starts sending,
 * back to STOP on a stop, and to DISCONNECTED on logout or close.
 */
package com.telverel.wpstool;

import android.content.Context;
import android.util.Log;

import com.telverel.mirrorop.presenter.MOPGlobal;
import com.telverel.mirrorop2sdk.util.BaseStationCapability;
import com.telverel.mirrorop2sdk.util.BaseStationProperty;
import com.telverel.mirrorop2sdk.util.SenderUtil;
import com.telverel.screenmirroring.mvvm.MirroringViewModel;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's one link to a receiver: login, logout and the state of the link, told to every
 * registered WPSListener. Login, Logout and StopPlayImage block on the network: call them off the
 * UI thread.
 */
public class WPSClientAdapter implements SenderUtil.OnConnectCloseListener {
    private static WPSClientAdapter sInstance = null;

    /**
     * Name returned by the last successful login; empty before one.
     */
    public String deviceHostname = "";
    public final WPSSenderAdapter mSenderAdapter = new WPSSenderAdapter();
    private final List<WPSListener> mListeners = new CopyOnWriteArrayList<WPSListener>();
    /**
     * volatile because UI, network and sender threads read and write it without a lock.
     */
    private volatile WPSManager.STATUS mStatus = WPSManager.STATUS.STATUS_DISCONNECTED;
    private volatile byte mCurrentSplitArea = MirroringViewModel.LAT_Default;
    private BaseStationCapability mBaseStationCapability = null;
    private BaseStationProperty mBaseStationProperty = null;

    /**
     * The context is not used; synchronized so two first calls can't make two instances.
     */
    public static synchronized WPSClientAdapter getInstance(Context context) {
        if (sInstance == null)
            sInstance = new WPSClientAdapter();
        return sInstance;
    }

    public void addListener(WPSListener listener) {
        if (!mListeners.contains(listener))
            mListeners.add(listener);
    }

    public void removeListener(WPSListener listener) {
        mListeners.remove(listener);
    }

    public WPSManager.STATUS getStatus() {
        return mStatus;
    }

    public void setStatus(WPSManager.STATUS status) {
        mStatus = status;
    }

    public byte getCurrentSplitArea() {
        return mCurrentSplitArea;
    }

    public void setCurrentSplitArea(byte split) {
        mCurrentSplitArea = split;
    }

    public BaseStationCapability getBaseStationCapability() {
        return mBaseStationCapability;
    }

    public BaseStationProperty getBaseStationProperty() {
        return mBaseStationProperty;
    }

    /**
     * Logs in to the receiver at host:port. Returns 0, or -1 when the receiver can't be reached;
     * the listeners' onLoginDone is told either way.
     */
    public int Login(String host, int port, String userName) {
        // Filled by login and kept only on success, so a failed login leaves the previous
        // capability and property in place.
        BaseStationCapability capability = new BaseStationCapability();
        BaseStationProperty property = new BaseStationProperty();
        int result = 0;
        try {
            // Passes this adapter as the close listener, which is how onConnectClose gets called.
            deviceHostname = mSenderAdapter.mSenderUtil.login(host, port, userName, capability, property, this);
            mBaseStationCapability = capability;
            mBaseStationProperty = property;
            mStatus = WPSManager.STATUS.STATUS_STOP;
        } catch (IOException e) {
            Log.w(MOPGlobal.szLogTag, "WPSClientAdapter::Login " + host + ":" + port + " " + e);
            mStatus = WPSManager.STATUS.STATUS_DISCONNECTED;
            result = -1;
        }
        // Reached on success and failure alike, with the status already set.
        for (WPSListener listener : mListeners)
            listener.onLoginDone(host, mStatus, result);
        return result;
    }

    public void Logout() {
        mSenderAdapter.mSenderUtil.logout();
        // The status is set after logout returns, without checking its outcome.
        mStatus = WPSManager.STATUS.STATUS_DISCONNECTED;
        for (WPSListener listener : mListeners)
            listener.onLogOutDone();
    }

    public void StopPlayImage() {
        mSenderAdapter.mSenderUtil.stopSend();
        // A disconnected link stays DISCONNECTED; only a live one drops back to STOP.
        if (mStatus != WPSManager.STATUS.STATUS_DISCONNECTED)
            mStatus = WPSManager.STATUS.STATUS_STOP;
        for (WPSListener listener : mListeners)
            listener.onStopPlayImageDone(true, null);
    }

    /**
     * The receiver closed the link.
     */
    @Override
    public void onConnectClose() {
        // Status is set first, so listeners reading getStatus see DISCONNECTED.
        mStatus = WPSManager.STATUS.STATUS_DISCONNECTED;
        for (WPSListener listener : mListeners)
            listener.onConnectClose();
    }
}
