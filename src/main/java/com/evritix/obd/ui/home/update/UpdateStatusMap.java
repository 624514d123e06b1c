package com.evritix.obd.ui.home.update;

import com.evritix.obd.ui.base.DataLoader;

public final class UpdateStatusMap {
    // Ordinal lookup tables for switches over DataLoader.Status.
    public static final int[] $SwitchMap$com$franklin$obd$ui$base$d_2$b = new int[DataLoader.Status.values().length];
    /**
     * This is a second table for a separate switch. Being final, it is assigned exactly once in
     * the static block.
     */
    public static final int[] $SwitchMap$com$franklin$obd$ui$base$d_2$b$;

    static {
        DataLoader.Status success = DataLoader.Status.SUCCESS;
        $SwitchMap$com$franklin$obd$ui$base$d_2$b[success.ordinal()] = 1;
        DataLoader.Status error = DataLoader.Status.ERROR;
        $SwitchMap$com$franklin$obd$ui$base$d_2$b[error.ordinal()] = 2;
        DataLoader.Status loading = DataLoader.Status.LOADING;
        $SwitchMap$com$franklin$obd$ui$base$d_2$b[loading.ordinal()] = 3;
        // Sized from values().length, so ordinals never run past the end.
        $SwitchMap$com$franklin$obd$ui$base$d_2$b$ = new int[DataLoader.Status.values().length];
        $SwitchMap$com$franklin$obd$ui$base$d_2$b$[success.ordinal()] = 1;
        $SwitchMap$com$franklin$obd$ui$base$d_2$b$[error.ordinal()] = 2;
        $SwitchMap$com$franklin$obd$ui$base$d_2$b$[loading.ordinal()] = 3;
    }
}
