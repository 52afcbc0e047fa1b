/*
 * Stand-in for the sender SDK's class of the same name, which no registry serves: the receiver's
 * protocol, MirroringViewModel.UPC_PROTOCOL or MOPV1_PROTOCOL.
 */
package com.telverel.mirrorop2sdk.util;

public class BaseStationProperty {
    public int ProtocolType;
}
