package com.telverel.screenmirroring.mvvm;

import com.telverel.util.WPSException;

import java.nio.IntBuffer;

/**
 * Captures the screen for MirroringViewModel and hands each frame to its ScreenCapListener.
 */
public abstract class ImageCapModel {
    public static final int CODEC_JPEG = 4;
    public static final int CODEC_H264 = 7;

    public interface ScreenCapListener {
        int onScreenChanged(ImageBlock img, byte[] key_array) throws WPSException;

        int onStartError(int errorCode);
    }

    public boolean mInitiated = false;
    protected MirroringProperties mProperties = new MirroringProperties();

    public MirroringProperties getMirroringProperties() {
        return mProperties;
    }

    public void setMirroringProperties(MirroringProperties properties) {
        mProperties = properties;
    }

    /**
     * CODEC_H264 when the properties say bUseH264, else CODEC_JPEG.
     */
    public int getCodecFormat() {
        return mProperties.bUseH264 ? CODEC_H264 : CODEC_JPEG;
    }

    /**
     * Whether the model turns the capture itself, so that the caller's setDegree is not wanted.
     */
    public boolean selfHandleOrientation() {
        return false;
    }

    public abstract int onInit(MirroringProperties properties);

    public abstract int onStart(byte split, ScreenCapListener listener);

    public abstract void onSuspend();

    public abstract void onRelease();

    public abstract void setDegree(int degree);

    /**
     * Fills the capture size and the size to negotiate with the receiver, whose size is devWidth x
     * devHeight, for that split.
     */
    public abstract void getCapResolution(int devWidth, int devHeight, byte split, boolean bConvert4UPC,
                                          IntBuffer capWidth, IntBuffer capHeight, IntBuffer negWidth, IntBuffer negHeight);

    /** The TurboJPEG pixel format of the frames handed over. */
    public abstract int getPixelFormat();

    public abstract int getBitPerPixel();
}
