/*
 * Gives DataLoader.Status a case number through its ordinal: SUCCESS 1, ERROR 2, LOADING 3. Other
 * statuses stay 0 in the zeroed array.
 */
package com.evritix.obd.ui.home.trackers;

import com.evritix.obd.ui.base.DataLoader;

public final class TrackersStatusMap {
    // Ordinal lookup table for switches over DataLoader.Status.
    public static final int[] STATUS_CASES = new int[DataLoader.Status.values().length];

    static {
        STATUS_CASES[DataLoader.Status.SUCCESS.ordinal()] = 1;
        STATUS_CASES[DataLoader.Status.ERROR.ordinal()] = 2;
        STATUS_CASES[DataLoader.Status.LOADING.ordinal()] = 3;
    }
}
