package com.telverel.util;

/**
 * Only the type of MOPGlobal.mRecorder; this build records nothing.
 */
public class ScreenRecorder {
}
