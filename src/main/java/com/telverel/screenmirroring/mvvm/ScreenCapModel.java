/*
 * Turns the screen into frames for the listener given to onStart. The caller is expected to run
 * onInit, then getCapResolution, then onStart. onInit fixes mDegree. getCapResolution derives the
 * even capture size kept in mCapWidth and mCapHeight, and onStart sizes the ImageReader or encoder
 * and the virtual display from those fields. Raw RGBA frames arrive on mHandler's thread in
 * onImageAvailable, and encoded H.264 buffers arrive on a separate encoder thread; both reach the
 * listener through deliver as one ImageBlock covering the whole capture. onSuspend detaches the
 * output but keeps the virtual display so a later onStart can resize it, and onRelease also drops
 * the display and stops the projection.
 */
package com.telverel.screenmirroring.mvvm;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.telverel.mirrorop.presenter.MOPGlobal;
import com.telverel.screenmirroring.wps.OrientationManager;
import com.telverel.util.TurboJpegJni;
import com.telverel.util.WPSException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

/**
 * Captures the screen through MOPGlobal.mMediaProjection: a virtual display renders into an
 * ImageReader (RGBA) for JPEG, or into an H.264 encoder's input surface. The capture follows the
 * display's orientation turned by the degree, fitted into the negotiated size.
 */
public class ScreenCapModel extends ImageCapModel implements ImageReader.OnImageAvailableListener {
    private static final String TAG = MOPGlobal.szMvvmTag;

    private final Context mContext;
    /**
     * Runs on its own HandlerThread, so ImageReader callbacks and the projection's onStop never
     * run on the UI thread.
     */
    private final Handler mHandler;
    private ScreenCapListener mListener = null;
    /**
     * Rotation in degrees; onInit reduces it modulo 360, while setDegree stores the caller's value
     * as given.
     */
    private int mDegree = 0;
    /**
     * Set only by getCapResolution, and always even there; 0 until then.
     */
    private int mCapWidth = 0;
    private int mCapHeight = 0;
    /**
     * The projection mVirtualDisplay was created from, compared in onStart with
     * MOPGlobal.mMediaProjection to tell whether the global one was replaced.
     */
    private MediaProjection mProjection = null;
    private VirtualDisplay mVirtualDisplay = null;
    private ImageReader mImageReader = null;
    private MediaCodec mEncoder = null;
    private Thread mEncoderThread = null;

    /**
     * Registered only on API 34 and up; when the projection stops, the listener gets
     * onStartError(-1).
     */
    private final MediaProjection.Callback mProjectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            // mListener stays null until the first onStart.
            if (mListener != null)
                mListener.onStartError(-1);
        }
    };

    public ScreenCapModel(Context context) {
        mContext = context;
        HandlerThread thread = new HandlerThread("ScreenCapModel");
        thread.start();
        mHandler = new Handler(thread.getLooper());
    }

    @Override
    public int onInit(MirroringProperties properties) {
        mProperties = properties;
        // Example: auto-rotate off, mRotateDegree 270 and mDeviationAngle 180 give (270 + 180) %
        // 360 = 90.
        int degree = properties.mAutoRotate ? OrientationManager.getCurrentDegree() : properties.mRotateDegree;
        mDegree = (degree + properties.mDeviationAngle) % 360;
        mInitiated = true;
        return 0;
    }

    /**
     * A fixed rotation is applied here; only auto-rotate takes the caller's degree.
     */
    @Override
    public boolean selfHandleOrientation() {
        return !mProperties.mAutoRotate;
    }

    @Override
    public void setDegree(int degree) {
        // No modulo here; isCaptureLandscape only tests mDegree % 180, so 0, 90, 180 and 270 all
        // work.
        mDegree = degree;
    }

    /**
     * The negotiated size is the receiver's, halved on each side for a quarter split. The capture
     * is the virtual display's size, upright or turned as the screen shows, fitted into it.
     */
    @Override
    public void getCapResolution(int devWidth, int devHeight, byte split, boolean bConvert4UPC,
                                 IntBuffer capWidth, IntBuffer capHeight, IntBuffer negWidth, IntBuffer negHeight) {
        int negW = devWidth, negH = devHeight;
        // Example: a 1920 x 1080 receiver with a quarter split negotiates 960 x 540.
        if (split >= MirroringViewModel.LAT_QUAD1 && split <= MirroringViewModel.LAT_QUAD4) {
            negW /= 2;
            negH /= 2;
        }
        // The virtual display settings give the long and short side, and the orientation decides
        // which one becomes the width.
        int longSide = Math.max(mProperties.vdWidth, mProperties.vdHeight);
        int shortSide = Math.min(mProperties.vdWidth, mProperties.vdHeight);
        boolean landscape = isCaptureLandscape();
        int w = landscape ? longSide : shortSide;
        int h = landscape ? shortSide : longSide;
        // Scale is capped at 1, so the capture keeps its aspect ratio and is never enlarged.
        // Example: portrait 720 x 1280 into 960 x 540 gives min(1.333, 0.4219) = 0.4219, so 303.75
        // x 540 before rounding.
        float scale = Math.min(1f, Math.min((float) negW / w, (float) negH / h));
        // Clearing the lowest bit rounds down to an even number, so 303 becomes 302.
        mCapWidth = (int) (w * scale) & ~1;
        mCapHeight = (int) (h * scale) & ~1;
        // Absolute puts at index 0, so the callers' buffer positions do not move.
        capWidth.put(0, mCapWidth);
        capHeight.put(0, mCapHeight);
        negWidth.put(0, negW);
        negHeight.put(0, negH);
    }

    private boolean isCaptureLandscape() {
        Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        // getRotation returns 0 to 3 for the quarters. An even value means the screen is upright
        // or upside down, so its real size then shows the natural orientation. Example: a phone at
        // ROTATION_90 reporting 2340 x 1080 has x > y true but rotation even false, so
        // naturalLandscape is false.
        boolean naturalLandscape = (size.x > size.y) == (display.getRotation() % 2 == 0);
        // Continuing the example, mDegree 90 makes the right side false too, so the capture is
        // landscape; natural portrait with mDegree 0 gives portrait.
        return naturalLandscape == (mDegree % 180 == 0);
    }

    @Override
    public int onStart(byte split, ScreenCapListener listener) {
        mListener = listener;
        // Without a projection in MOPGlobal, the listener is told and -1 returned before any
        // surface is made.
        if (MOPGlobal.mMediaProjection == null) {
            Log.w(TAG, "ScreenCapModel::onStart no media projection");
            listener.onStartError(-1);
            return -1;
        }
        Surface surface;
        if (mProperties.bUseH264) {
            try {
                // An IOException from creating the encoder is reported the same way as a missing
                // projection.
                surface = startEncoder();
            } catch (IOException e) {
                Log.e(TAG, "ScreenCapModel::onStart " + e);
                listener.onStartError(-1);
                return -1;
            }
        } else {
            // Uses the size from getCapResolution, so that call must come first; two buffers let
            // one be read while the next is rendered.
            mImageReader = ImageReader.newInstance(mCapWidth, mCapHeight, PixelFormat.RGBA_8888, 2);
            mImageReader.setOnImageAvailableListener(this, mHandler);
            surface = mImageReader.getSurface();
        }
        int dpi = mContext.getResources().getDisplayMetrics().densityDpi;
        if (mVirtualDisplay != null && mProjection == MOPGlobal.mMediaProjection) {
            // One virtual display a projection: turn it to the new size and surface.
            mVirtualDisplay.resize(mCapWidth, mCapHeight, dpi);
            mVirtualDisplay.setSurface(surface);
        } else {
            // For a new or replaced projection, the old display is released and the old projection
            // stopped before the global one is adopted.
            releaseVirtualDisplay();
            mProjection = MOPGlobal.mMediaProjection;
            // From API 34, a callback must be registered before createVirtualDisplay.
            if (Build.VERSION.SDK_INT >= 34)
                mProjection.registerCallback(mProjectionCallback, mHandler);
            // AUTO_MIRROR lets the virtual display mirror the default display's content.
            mVirtualDisplay = mProjection.createVirtualDisplay("ScreenMirroring", mCapWidth, mCapHeight, dpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, surface, null, null);
        }
        return 0;
    }

    private Surface startEncoder() throws IOException {
        // The encoder takes its input from a Surface, so no input buffers are queued by hand. It
        // runs at 30 frames a second with a key frame every second, at the configured bit rate.
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", mCapWidth, mCapHeight);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mProperties.vdBitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        final MediaCodec encoder = MediaCodec.createEncoderByType("video/avc");
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        Surface surface = encoder.createInputSurface();
        encoder.start();
        // Right and bottom are inclusive, the same convention onImageAvailable uses; each encoded
        // buffer is sent as covering the whole capture.
        final Rect rect = new Rect(0, 0, mCapWidth - 1, mCapHeight - 1);
        // Set before the thread starts so onSuspend can stop it.
        mEncoder = encoder;
        mEncoderThread = new Thread("ScreenCapModel-H264") {
            @Override
            public void run() {
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                try {
                    while (!isInterrupted()) {
                        // Waits up to 100 ms, since the timeout is in microseconds; negative
                        // indices such as try-again or a format change are skipped.
                        int index = encoder.dequeueOutputBuffer(info, 100000);
                        if (index < 0)
                            continue;
                        ByteBuffer output = encoder.getOutputBuffer(index);
                        // Copied out so the codec buffer can go back at once; each output buffer,
                        // whatever its flags, becomes one block.
                        byte[] data = new byte[info.size];
                        output.position(info.offset);
                        output.get(data);
                        encoder.releaseOutputBuffer(index, false);
                        deliver(new ImageBlock(rect, ByteBuffer.wrap(data)));
                    }
                } catch (IllegalStateException e) {
                    Log.d(TAG, "ScreenCapModel: encoder stopped");
                }
            }
        };
        mEncoderThread.start();
        return surface;
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        // May return null when no new image is queued.
        Image image = reader.acquireNextImage();
        if (image == null)
            return;
        int width = image.getWidth();
        int height = image.getHeight();
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer source = plane.getBuffer();
        // Rows are copied one at a time because the row stride can exceed width * 4 with padding,
        // and the result is tightly packed. Example: width 302 needs 1208 bytes a row even if the
        // stride is 1216.
        byte[] pixels = new byte[width * height * 4];
        for (int y = 0; y < height; y++) {
            source.position(y * plane.getRowStride());
            source.get(pixels, y * width * 4, width * 4);
        }
        // Closed before delivery so the reader's two buffers free up while the listener works.
        image.close();
        deliver(new ImageBlock(new Rect(0, 0, width - 1, height - 1), ByteBuffer.wrap(pixels)));
    }

    /**
     * A WPSException from the listener only drops that frame, and capture goes on.
     */
    private void deliver(ImageBlock block) {
        try {
            if (mListener != null)
                mListener.onScreenChanged(block, null);
        } catch (WPSException e) {
            Log.w(TAG, "ScreenCapModel: frame not sent " + e);
        }
    }

    /**
     * Stops capturing but keeps the virtual display for the next onStart.
     */
    @Override
    public void onSuspend() {
        // Detaching the surface keeps the virtual display alive for onStart's resize path.
        if (mVirtualDisplay != null)
            mVirtualDisplay.setSurface(null);
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }
        if (mEncoder != null) {
            // Interrupt comes first so the loop ends; a dequeue still waiting throws
            // IllegalStateException once the encoder is stopped.
            mEncoderThread.interrupt();
            mEncoder.stop();
            mEncoder.release();
            mEncoder = null;
        }
    }

    @Override
    public void onRelease() {
        // Suspends first so the reader and encoder are gone before their display; onInit is needed
        // again afterwards.
        onSuspend();
        releaseVirtualDisplay();
        mInitiated = false;
    }

    private void releaseVirtualDisplay() {
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
        if (mProjection != null) {
            if (Build.VERSION.SDK_INT >= 34)
                mProjection.unregisterCallback(mProjectionCallback);
            // Stops the projection as well as the display.
            mProjection.stop();
            mProjection = null;
        }
    }

    @Override
    public int getPixelFormat() {
        // Matches the RGBA_8888 ImageReader at four bytes a pixel, hence 32 bits below.
        return TurboJpegJni.TJPF_RGBA;
    }

    @Override
    public int getBitPerPixel() {
        return 32;
    }
}
