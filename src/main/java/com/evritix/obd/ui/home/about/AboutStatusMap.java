package com.evritix.obd.ui.home.about;

import com.evritix.obd.ui.base.DataLoader;

public final class AboutStatusMap {
    // Ordinal lookup table for switches over DataLoader.Status.
    public static final int[] $SwitchMap$com$franklin$obd$ui$base$d_2$b = new int[DataLoader.Status.values().length];

    static {
        // Case numbers start at 1, so any Status not set here stays 0 and reaches a switch's
        // default branch.
        $SwitchMap$com$franklin$obd$ui$base$d_2$b[DataLoader.Status.SUCCESS.ordinal()] = 1;
        $SwitchMap$com$franklin$obd$ui$base$d_2$b[DataLoader.Status.ERROR.ordinal()] = 2;
        $SwitchMap$com$franklin$obd$ui$base$d_2$b[DataLoader.Status.LOADING.ordinal()] = 3;
    }
}
