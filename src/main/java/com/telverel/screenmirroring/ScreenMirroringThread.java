package com.telverel.screenmirroring;

/**
 * Only the type of MOPGlobal.mMirroringThread; MirroringViewModel runs the mirroring.
 */
public class ScreenMirroringThread {
}
