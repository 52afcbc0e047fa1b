package com.telverel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The SurfaceView that shows the frame buffer. getBitmap() gives the picture it shows, scaled to
 * the frame buffer's 900 x 900 at 32 bits a pixel.
 */
public class VirtualFBSurfaceView extends SurfaceView {
    public static final int FB_WIDTH = 900;
    public static final int FB_HEIGHT = 900;
    public static final int FB_BPP = 32;

    public VirtualFBSurfaceView(Context context) {
        super(context);
    }

    public VirtualFBSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Bitmap getBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(FB_WIDTH, FB_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (getWidth() > 0 && getHeight() > 0)
            canvas.scale((float) FB_WIDTH / getWidth(), (float) FB_HEIGHT / getHeight());
        draw(canvas);
        return bitmap;
    }
}
