package com.evritix.obd.ui.home.trackers;

import com.evritix.obd.ui.home.models.TrackersResponseModel;

/**
 * Taps on the tracker list: a tracker row, its status text, or the add row, which has no data.
 */
public interface TrackersCallbacks {
    void onTrackerClick(TrackersResponseModel.Data data);
    void onTrackerSelected(TrackersResponseModel.Data data);
    void onAddTrackerClick();
}
