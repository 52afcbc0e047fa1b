/*
 * Checked exception with only a message, thrown by WPSHolder.open.
 */
package com.telverel.util;

public class WPSException extends Exception {
    public WPSException(String message) {
        super(message);
    }
}
