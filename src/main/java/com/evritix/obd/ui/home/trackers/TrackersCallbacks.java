package com.evritix.obd.ui.home.trackers;

import com.evritix.obd.ui.home.models.TrackersResponseModel;

/**
 * Load, selection and failure events for the tracker list. onTrackersError carries no details.
 */
public interface TrackersCallbacks {
    void onTrackersLoaded(TrackersResponseModel.Data nullData);
    void onTrackerSelected(TrackersResponseModel.Data data);
    void onTrackersError();
}
