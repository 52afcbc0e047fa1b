package com.telverel.mirrorop.presenter;

/**
 * The launcher activity; both notifications open it.
 */
public class WP_MainActivity extends MainActivity {
}
