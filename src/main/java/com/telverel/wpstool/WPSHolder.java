/*
 * A process-wide holder keeps at most one ImageQueue thread, made on the first open() with a
 * connected receiver and kept until release(). Callers push frames through the WPSProxy methods on
 * their own threads, and each frame is copied into a two-slot queue. The queue thread takes them,
 * starts a send whenever the size changes, encodes JPEG and sends. stopPlayImage and send lock the
 * same queue object, so a stop never lands in the middle of a frame's send. After release(), the
 * next open() builds a fresh thread.
 */
package com.telverel.wpstool;

import android.app.Activity;
import android.util.Log;

import com.telverel.mirrorop.presenter.MOPGlobal;
import com.telverel.mirrorop2sdk.util.SenderUtil;
import com.telverel.screenmirroring.mvvm.ImageCapModel;
import com.telverel.util.TurboJpegJni;
import com.telverel.util.WPSException;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Gives the WPSProxy that sends frame-buffer images to the connected receiver.
 */
public class WPSHolder {
    private static final WPSHolder sInstance = new WPSHolder();
    private ImageQueue mProxy = null;

    public static WPSHolder instance() {
        return sInstance;
    }

    /**
     * Throws WPSException when no receiver is connected. A stop on the proxy holds until the next
     * open().
     */
    public synchronized WPSManager.WPSProxy open(Activity activity) throws WPSException {
        WPSClientAdapter client = WPSClientAdapter.getInstance(activity);
        // Checked before any thread is made, so a disconnected client never gets a proxy.
        if (client.getStatus() == WPSManager.STATUS.STATUS_DISCONNECTED)
            throw new WPSException("no receiver is connected");
        if (mProxy == null) {
            mProxy = new ImageQueue(client);
            mProxy.start();
        }
        // Clears a previous stopPlayImage so the same proxy accepts frames again.
        mProxy.mStopped = false;
        return mProxy;
    }

    public synchronized void release() {
        if (mProxy != null) {
            // Interrupting makes a blocked take() throw InterruptedException, which ends run().
            mProxy.interrupt();
            mProxy = null;
        }
    }

    /**
     * One frame's own copy of the pixels, so the caller's buffer can be reused at once.
     */
    private static class Frame {
        final byte[] pixels;
        final int width, height, bpp;
        final byte split;

        Frame(byte[] pixels, int width, int height, int bpp, byte split) {
            this.pixels = pixels;
            this.width = width;
            this.height = height;
            this.bpp = bpp;
            this.split = split;
        }
    }

    /**
     * Queues the frames, the newest two at most, and sends them in order on its own thread as JPEG,
     * starting the send at a frame's size whenever that size changes.
     */
    private static class ImageQueue extends Thread implements WPSManager.WPSProxy {
        /**
         * Capacity 2 bounds memory and delay: a slow send drops old frames instead of building a
         * backlog.
         */
        private final LinkedBlockingQueue<Frame> mQueue = new LinkedBlockingQueue<Frame>(2);
        private final WPSClientAdapter mClient;
        private final SenderUtil mSender;
        private int mSendWidth = 0;
        private int mSendHeight = 0;
        /**
         * volatile because callers' threads set it and the queue thread reads it.
         */
        volatile boolean mStopped = false;

        ImageQueue(WPSClientAdapter client) {
            super("WPSImageQueue");
            mClient = client;
            mSender = client.mSenderAdapter.mSenderUtil;
        }

        @Override
        public void startPlayImageBuffer(ByteBuffer buffer, int width, int height, int bpp, byte split) {
            if (mStopped)
                return;
            // Size comes from bits per pixel: 960 x 540 at 32 bits gives 2,073,600 bytes.
            // duplicate() leaves the caller's buffer position untouched, and the buffer must hold
            // at least that many bytes from its position.
            byte[] pixels = new byte[width * height * bpp / 8];
            buffer.duplicate().get(pixels);
            Frame frame = new Frame(pixels, width, height, bpp, split);
            // Loops because another producer can fill the freed slot before the retry.
            while (!mQueue.offer(frame))
                mQueue.poll(); // a full queue drops its oldest frame
        }

        @Override
        public void removeAnyStartPlayImageInQueue() {
            mQueue.clear();
        }

        @Override
        public synchronized void stopPlayImage() {
            // Set first so a frame already taken by the queue thread is skipped in send.
            mStopped = true;
            mQueue.clear();
            mSender.stopSend();
            // Zero sizes force a new startSend for the first frame after the proxy is opened
            // again.
            mSendWidth = mSendHeight = 0;
            if (mClient.getStatus() != WPSManager.STATUS.STATUS_DISCONNECTED)
                mClient.setStatus(WPSManager.STATUS.STATUS_STOP);
        }

        @Override
        public void run() {
            try {
                // take() blocks until a frame arrives.
                while (!isInterrupted())
                    send(mQueue.take());
            } catch (InterruptedException e) {
                Log.d(MOPGlobal.szLogTag, "WPSHolder: image queue released");
            }
        }

        /**
         * synchronized with stopPlayImage on the same object.
         */
        private synchronized void send(Frame frame) {
            if (mStopped)
                return;
            // A size change, or the first frame after a stop, restarts the send at the frame's
            // size.
            if (frame.width != mSendWidth || frame.height != mSendHeight) {
                int ret = mSender.startSend(frame.width, frame.height, frame.split, ImageCapModel.CODEC_JPEG, 48000, 2, 16, 100);
                // On refusal the frame is dropped and the stored size stays, so the next frame
                // tries startSend again.
                if (ret < 0) {
                    Log.w(MOPGlobal.szLogTag, "WPSHolder: startSend " + frame.width + "x" + frame.height + " refused: " + ret);
                    return;
                }
                mSendWidth = frame.width;
                mSendHeight = frame.height;
                // PLAY_IMAGE is set only once the receiver has accepted the new size.
                mClient.setStatus(WPSManager.STATUS.STATUS_PLAY_IMAGE);
            }
            // The raw pixel length serves as the output bound; EncodeJpeg returns the bytes
            // written, and nothing is sent when that is not positive.
            byte[] jpeg = new byte[frame.pixels.length];
            // Bitmap.copyPixelsToBuffer gives the bytes R, G, B, A: TurboJPEG's TJPF_RGBA.
            int size = TurboJpegJni.EncodeJpeg(frame.width, frame.height, TurboJpegJni.TJPF_RGBA, frame.pixels, 85, jpeg, jpeg.length);
            if (size > 0)
                mSender.sendVideo(jpeg, size, frame.width, frame.height, ImageCapModel.CODEC_JPEG, 0);
        }
    }
}
