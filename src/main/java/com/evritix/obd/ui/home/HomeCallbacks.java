package com.evritix.obd.ui.home;

/**
 * Events the home UI reports back: closing the screen and asking for a refresh.
 */
public interface HomeCallbacks {
    void onClose();

    void onRefresh();
}
