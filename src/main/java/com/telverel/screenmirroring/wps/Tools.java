package com.telverel.screenmirroring.wps;

public class Tools {
    /** The virtual display heights of the four resolution settings, one in each bitrate tier. */
    public static final int RES_VERYHIGH_VALUE = 1080;
    public static final int RES_HIGH_VALUE = 800;
    public static final int RES_MEDIUM_VALUE = 640;
    public static final int RES_LOW_VALUE = 480;
}
