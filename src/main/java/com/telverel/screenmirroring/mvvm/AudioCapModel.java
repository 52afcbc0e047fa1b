package com.telverel.screenmirroring.mvvm;

/**
 * Captures sound for MirroringViewModel; this build sends no audio, so none is made.
 */
public abstract class AudioCapModel {
    public interface AudioCapListener {
        int onGotAudioData(byte[] audioData, int offsetInBytes, int sizeInBytes);
    }

    public boolean mInitiated = false;
    public boolean mStarted = false;

    public abstract int onInit(int sampleRate, int channels, int bitsPerSample, int codec);

    public abstract int onStart(AudioCapListener listener);

    public abstract int onStop();
}
