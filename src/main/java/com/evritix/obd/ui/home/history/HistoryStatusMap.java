/*
 * Maps DataLoader.Status ordinals to case numbers in its own order: SUCCESS 1, LOADING 2, ERROR 3.
 */
package com.evritix.obd.ui.home.history;

import com.evritix.obd.ui.base.DataLoader;

public final class HistoryStatusMap {
    // Ordinal lookup table for switches over DataLoader.Status.
    public static final int[] STATUS_CASES = new int[DataLoader.Status.values().length];

    static {
        STATUS_CASES[DataLoader.Status.SUCCESS.ordinal()] = 1;
        // LOADING gets 2 here, while the other status maps give it 3.
        STATUS_CASES[DataLoader.Status.LOADING.ordinal()] = 2;
        STATUS_CASES[DataLoader.Status.ERROR.ordinal()] = 3;
    }
}
