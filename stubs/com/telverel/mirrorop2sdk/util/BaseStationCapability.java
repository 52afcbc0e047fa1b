/*
 * Stand-in for the sender SDK's class of the same name, which no registry serves: what a
 * receiver tells of itself at login, as far as this app reads it.
 */
package com.telverel.mirrorop2sdk.util;

public class BaseStationCapability {
    public int usPreferredWidth;
    public int usPreferredHeight;
}
