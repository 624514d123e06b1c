package com.evritix.obd.ui.home;

/**
 * Requests the home UI sends its host: opening the location or the tracker screen.
 */
public interface HomeCallbacks {
    void openLocation();

    void openTracker();
}
