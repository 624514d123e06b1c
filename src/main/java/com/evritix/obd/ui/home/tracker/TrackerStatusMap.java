/*
 * Builds two tables in the static initializer that give each DataLoader.Status ordinal a case
 * number: SUCCESS 1, ERROR 2, LOADING 3.
 */
package com.evritix.obd.ui.home.tracker;

import com.evritix.obd.ui.base.DataLoader;

public final class TrackerStatusMap {
    // Ordinal lookup tables for switches over DataLoader.Status.
    public static final int[] STATUS_CASES = new int[DataLoader.Status.values().length];
    public static final int[] SECOND_STATUS_CASES;

    static {
        DataLoader.Status success = DataLoader.Status.SUCCESS;
        STATUS_CASES[success.ordinal()] = 1;
        DataLoader.Status error = DataLoader.Status.ERROR;
        STATUS_CASES[error.ordinal()] = 2;
        DataLoader.Status loading = DataLoader.Status.LOADING;
        STATUS_CASES[loading.ordinal()] = 3;
        // This table is allocated only after STATUS_CASES is set. It copies the same assignments,
        // so a lookup by any status returns the same number from both tables.
        SECOND_STATUS_CASES = new int[DataLoader.Status.values().length];
        SECOND_STATUS_CASES[success.ordinal()] = 1;
        SECOND_STATUS_CASES[error.ordinal()] = 2;
        SECOND_STATUS_CASES[loading.ordinal()] = 3;
    }
}
