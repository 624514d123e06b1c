package com.evritix.obd.ui.home.tracker;

import com.evritix.obd.ui.base.DataLoader;

public final class TrackerStatusMap {
    // Ordinal lookup tables for switches over DataLoader.Status.
    public static final int[] $SwitchMap$com$franklin$obd$ui$base$d_2$b = new int[DataLoader.Status.values().length];
    /**
     * This is a second table for another switch. It is final and gets its single assignment in the
     * static block.
     */
    public static final int[] $SwitchMap$com$franklin$obd$ui$base$d_2$b$;

    static {
        DataLoader.Status success = DataLoader.Status.SUCCESS;
        $SwitchMap$com$franklin$obd$ui$base$d_2$b[success.ordinal()] = 1;
        DataLoader.Status error = DataLoader.Status.ERROR;
        $SwitchMap$com$franklin$obd$ui$base$d_2$b[error.ordinal()] = 2;
        DataLoader.Status loading = DataLoader.Status.LOADING;
        $SwitchMap$com$franklin$obd$ui$base$d_2$b[loading.ordinal()] = 3;
        // It reuses the same Status locals as the first table, so both give SUCCESS, ERROR and
        // LOADING cases 1, 2 and 3.
        $SwitchMap$com$franklin$obd$ui$base$d_2$b$ = new int[DataLoader.Status.values().length];
        $SwitchMap$com$franklin$obd$ui$base$d_2$b$[success.ordinal()] = 1;
        $SwitchMap$com$franklin$obd$ui$base$d_2$b$[error.ordinal()] = 2;
        $SwitchMap$com$franklin$obd$ui$base$d_2$b$[loading.ordinal()] = 3;
    }
}
