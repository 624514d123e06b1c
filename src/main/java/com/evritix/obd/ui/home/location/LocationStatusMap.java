package com.evritix.obd.ui.home.location;

import com.evritix.obd.ui.base.DataLoader;

public final class LocationStatusMap {
    // Ordinal lookup table for switches over DataLoader.Status.
    public static final int[] $SwitchMap$com$franklin$obd$ui$base$d_2$b = new int[DataLoader.Status.values().length];

    static {
        // Case numbers start at 1. A Status constant added later stays 0 here and goes to the
        // default branch.
        $SwitchMap$com$franklin$obd$ui$base$d_2$b[DataLoader.Status.SUCCESS.ordinal()] = 1;
        $SwitchMap$com$franklin$obd$ui$base$d_2$b[DataLoader.Status.ERROR.ordinal()] = 2;
        $SwitchMap$com$franklin$obd$ui$base$d_2$b[DataLoader.Status.LOADING.ordinal()] = 3;
    }
}
