/*
 * Tells whether recording has started or stopped.
 */
package com.evritix.obd.util.recording;

public enum RecordingState {
    STARTED,
    STOPPED
}
