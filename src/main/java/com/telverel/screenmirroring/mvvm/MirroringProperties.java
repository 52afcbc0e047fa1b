/*
 * Plain holder of the mirroring settings. Every field starts at zero or false, except mAutoRotate,
 * which starts as true.
 */
package com.telverel.screenmirroring.mvvm;

/**
 * The mirroring settings as MirroringViewModel.refreshMirroringConfig reads them.
 */
public class MirroringProperties {
    public int nResolution;
    public int nQuality;
    public int vdWidth;
    public int vdHeight;
    public int vdBitRate;
    public boolean bUseH264;
    public boolean bGetFrameDirectly;
    public boolean bUseKitkat264;
    public boolean bUseMediaCodec;
    public int mDeviationAngle;
    public boolean mAutoRotate = true;
    public int mRotateDegree;
    public int mProtocolType;
}
