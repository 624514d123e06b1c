/*
 * Indexes by DataLoader.Status ordinal to get a case number: SUCCESS 1, ERROR 2, LOADING 3, set
 * once during class initialization.
 */
package com.evritix.obd.ui.home.update;

import com.evritix.obd.ui.base.DataLoader;

public final class UpdateCheckStatusMap {
    // Ordinal lookup table for switches over DataLoader.Status.
    public static final int[] STATUS_CASES = new int[DataLoader.Status.values().length];

    static {
        STATUS_CASES[DataLoader.Status.SUCCESS.ordinal()] = 1;
        STATUS_CASES[DataLoader.Status.ERROR.ordinal()] = 2;
        STATUS_CASES[DataLoader.Status.LOADING.ordinal()] = 3;
    }
}
