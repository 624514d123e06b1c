/*
 * Picks between a short and a long display time for a toast.
 */
package com.evritix.obd.ui.base;

public enum ToastDuration {
    SHORT,
    LONG
}
