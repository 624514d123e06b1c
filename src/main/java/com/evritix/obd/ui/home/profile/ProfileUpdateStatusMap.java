package com.evritix.obd.ui.home.profile;

import com.evritix.obd.ui.base.DataLoader;

public final class ProfileUpdateStatusMap {
    // Ordinal lookup tables for switches over DataLoader.Status.
    public static final int[] $SwitchMap$com$franklin$obd$ui$base$d_2$b = new int[DataLoader.Status.values().length];
    /**
     * This is a separate table for a second switch, with the same 1, 2, 3 numbering. Being final,
     * it is assigned once below.
     */
    public static final int[] $SwitchMap$com$franklin$obd$ui$base$d_2$b$;

    static {
        DataLoader.Status success = DataLoader.Status.SUCCESS;
        $SwitchMap$com$franklin$obd$ui$base$d_2$b[success.ordinal()] = 1;
        DataLoader.Status error = DataLoader.Status.ERROR;
        $SwitchMap$com$franklin$obd$ui$base$d_2$b[error.ordinal()] = 2;
        DataLoader.Status loading = DataLoader.Status.LOADING;
        $SwitchMap$com$franklin$obd$ui$base$d_2$b[loading.ordinal()] = 3;
        // Sized at class load from the current Status values, so every ordinal indexes safely.
        $SwitchMap$com$franklin$obd$ui$base$d_2$b$ = new int[DataLoader.Status.values().length];
        $SwitchMap$com$franklin$obd$ui$base$d_2$b$[success.ordinal()] = 1;
        $SwitchMap$com$franklin$obd$ui$base$d_2$b$[error.ordinal()] = 2;
        $SwitchMap$com$franklin$obd$ui$base$d_2$b$[loading.ordinal()] = 3;
    }
}
