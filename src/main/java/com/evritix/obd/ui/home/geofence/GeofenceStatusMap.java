/*
 * Looks up a case number by DataLoader.Status ordinal: SUCCESS 1, ERROR 2, LOADING 3. Unlisted
 * statuses fall back to the array's default 0.
 */
package com.evritix.obd.ui.home.geofence;

import com.evritix.obd.ui.base.DataLoader;

public final class GeofenceStatusMap {
    // Ordinal lookup table for switches over DataLoader.Status.
    public static final int[] STATUS_CASES = new int[DataLoader.Status.values().length];

    static {
        STATUS_CASES[DataLoader.Status.SUCCESS.ordinal()] = 1;
        STATUS_CASES[DataLoader.Status.ERROR.ordinal()] = 2;
        STATUS_CASES[DataLoader.Status.LOADING.ordinal()] = 3;
    }
}
