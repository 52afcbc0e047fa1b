package com.telverel.wpstool;

import com.telverel.mirrorop.presenter.MOPGlobal;
import com.telverel.mirrorop2sdk.util.SenderUtil;

/**
 * Holds the SDK's sender, which keeps one link to a receiver, and the video configuration last
 * agreed with it.
 */
public class WPSSenderAdapter {
    public final SenderUtil mSenderUtil = new SenderUtil();
    int mVideoWidth;
    int mVideoHeight;
    int mVideoCodec;
    byte mVideoSplit;
    boolean mVideoNegoSame;

    /**
     * Whether the receiver asked for the start; the receivers this build talks to never do.
     */
    public boolean getDeviceReqForStart() {
        return false;
    }

    public void setVideoCurrConfig(int width, int height, int codec, byte split, boolean negoSame) {
        mVideoWidth = width;
        mVideoHeight = height;
        mVideoCodec = codec;
        mVideoSplit = split;
        mVideoNegoSame = negoSame;
    }

    public boolean isInConferenceControl(byte split) {
        return MOPGlobal.isCalledByConferenceControl;
    }
}
