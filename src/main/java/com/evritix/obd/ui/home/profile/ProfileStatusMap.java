package com.evritix.obd.ui.home.profile;

import com.evritix.obd.ui.base.DataLoader;

public final class ProfileStatusMap {
    // Ordinal lookup table for switches over DataLoader.Status.
    public static final int[] STATUS_CASES = new int[DataLoader.Status.values().length];

    static {
        // Array length follows DataLoader.Status.values(), so any ordinal stays in range even after
        // new constants are added.
        STATUS_CASES[DataLoader.Status.SUCCESS.ordinal()] = 1;
        STATUS_CASES[DataLoader.Status.ERROR.ordinal()] = 2;
        STATUS_CASES[DataLoader.Status.LOADING.ordinal()] = 3;
    }
}
