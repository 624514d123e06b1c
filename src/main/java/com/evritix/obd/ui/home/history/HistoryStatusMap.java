package com.evritix.obd.ui.home.history;

import com.evritix.obd.ui.base.DataLoader;

public final class HistoryStatusMap {
    // Ordinal lookup table for switches over DataLoader.Status.
    public static final int[] $SwitchMap$com$franklin$obd$ui$base$d_2$b = new int[DataLoader.Status.values().length];

    static {
        $SwitchMap$com$franklin$obd$ui$base$d_2$b[DataLoader.Status.SUCCESS.ordinal()] = 1;
        // Unlike the other tables, LOADING is case 2 and ERROR is case 3. The switch reading this
        // table must number its cases the same way.
        $SwitchMap$com$franklin$obd$ui$base$d_2$b[DataLoader.Status.LOADING.ordinal()] = 2;
        $SwitchMap$com$franklin$obd$ui$base$d_2$b[DataLoader.Status.ERROR.ordinal()] = 3;
    }
}
