/*
 * Holds two ordinal-indexed tables that turn a DataLoader.Status into a case number: SUCCESS 1,
 * ERROR 2, LOADING 3. Both are filled in one static initializer when the class is first
 * initialized.
 */
package com.evritix.obd.ui.home.alerts;

import com.evritix.obd.ui.base.DataLoader;

public final class AlertsStatusMap {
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
        // This table is created after STATUS_CASES is filled and reuses the same three local
        // constants, so its entries match the first table exactly.
        SECOND_STATUS_CASES = new int[DataLoader.Status.values().length];
        SECOND_STATUS_CASES[success.ordinal()] = 1;
        SECOND_STATUS_CASES[error.ordinal()] = 2;
        SECOND_STATUS_CASES[loading.ordinal()] = 3;
    }
}
