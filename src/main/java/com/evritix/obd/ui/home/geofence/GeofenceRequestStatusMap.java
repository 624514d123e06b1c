package com.evritix.obd.ui.home.geofence;

import com.evritix.obd.ui.base.DataLoader;

public final class GeofenceRequestStatusMap {
    // Ordinal lookup table for switches over DataLoader.Status.
    public static final int[] STATUS_CASES = new int[DataLoader.Status.values().length];

    static {
        // Indexed by ordinal() rather than a fixed position, so this table follows any reordering
        // of DataLoader.Status.
        STATUS_CASES[DataLoader.Status.SUCCESS.ordinal()] = 1;
        STATUS_CASES[DataLoader.Status.ERROR.ordinal()] = 2;
        STATUS_CASES[DataLoader.Status.LOADING.ordinal()] = 3;
    }
}
