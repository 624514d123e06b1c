package com.evritix.obd.ui.home.history;

import com.evritix.obd.ui.base.Resource;

public final class HistoryStatusMap {
    // Ordinal lookup table for switches over Resource.Status.
    public static final int[] $SwitchMap$com$franklin$obd$ui$base$d_2$b = new int[Resource.Status.values().length];

    static {
        $SwitchMap$com$franklin$obd$ui$base$d_2$b[Resource.Status.SUCCESS.ordinal()] = 1;
        // Unlike the other tables, LOADING is case 2 and ERROR is case 3. The switch reading this
        // table must number its cases the same way.
        $SwitchMap$com$franklin$obd$ui$base$d_2$b[Resource.Status.LOADING.ordinal()] = 2;
        $SwitchMap$com$franklin$obd$ui$base$d_2$b[Resource.Status.ERROR.ordinal()] = 3;
    }
}
