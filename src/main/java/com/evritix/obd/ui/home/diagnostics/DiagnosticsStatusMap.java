/*
 * Maps DataLoader.Status to case numbers 1 to 3 by ordinal. Any status not set here reads 0, the
 * default for a new int array.
 */
package com.evritix.obd.ui.home.diagnostics;

import com.evritix.obd.ui.base.DataLoader;

public final class DiagnosticsStatusMap {
    // Ordinal lookup table for switches over DataLoader.Status.
    public static final int[] STATUS_CASES = new int[DataLoader.Status.values().length];

    static {
        STATUS_CASES[DataLoader.Status.SUCCESS.ordinal()] = 1;
        STATUS_CASES[DataLoader.Status.ERROR.ordinal()] = 2;
        STATUS_CASES[DataLoader.Status.LOADING.ordinal()] = 3;
    }
}
