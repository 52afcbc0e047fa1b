package com.telverel.screenmirroring.mvvm;

import android.graphics.Rect;

import java.nio.ByteBuffer;

/**
 * One captured frame: rectIB with inclusive corners, and pFB its pixels in packed rows, or the
 * encoded bytes.
 */
public class ImageBlock {
    public Rect rectIB;
    public ByteBuffer pFB;

    public ImageBlock(Rect rectIB, ByteBuffer pFB) {
        this.rectIB = rectIB;
        this.pFB = pFB;
    }
}
