/*
 * Fills two lookup tables, both indexed by DataLoader.Status ordinal, giving SUCCESS 1, ERROR 2
 * and LOADING 3. The static initializer runs once, at class initialization, before either table
 * can be read.
 */
package com.evritix.obd.ui.home.profile;

import com.evritix.obd.ui.base.DataLoader;

public final class ProfileUpdateStatusMap {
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
        // This table is sized from values() like the first one, so every ordinal stays in range;
        // statuses not listed read 0.
        SECOND_STATUS_CASES = new int[DataLoader.Status.values().length];
        SECOND_STATUS_CASES[success.ordinal()] = 1;
        SECOND_STATUS_CASES[error.ordinal()] = 2;
        SECOND_STATUS_CASES[loading.ordinal()] = 3;
    }
}
