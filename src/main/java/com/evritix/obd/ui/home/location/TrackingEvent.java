/*
 * Two constants that mark a tracking start or a tracking stop.
 */
package com.evritix.obd.ui.home.location;

public enum TrackingEvent {
    TRACKING_STARTED,
    TRACKING_STOPPED
}
