package com.telverel.screenmirroring.mvvm;

/**
 * Only the type of MirroringViewModel's converter; this build sends no audio.
 */
public class SampleRateConverter {
}
