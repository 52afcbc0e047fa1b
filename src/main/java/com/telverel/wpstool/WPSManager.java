/*
 * Declares the states a receiver link reports and the proxy interface that starts, queues and
 * stops the frame-buffer images sent to that receiver.
 */
package com.telverel.wpstool;

import java.nio.ByteBuffer;

public class WPSManager {
    public enum STATUS {
        STATUS_DISCONNECTED,
        STATUS_STOP,
        STATUS_PLAY_IMAGE
    }

    /**
     * Sends frame-buffer images to the connected receiver (see WPSHolder).
     */
    public interface WPSProxy {
        void startPlayImageBuffer(ByteBuffer buffer, int width, int height, int bpp, byte split);
        void removeAnyStartPlayImageInQueue();
        void stopPlayImage();
    }
}
