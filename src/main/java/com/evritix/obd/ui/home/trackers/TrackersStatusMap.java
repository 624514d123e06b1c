package com.evritix.obd.ui.home.trackers;

import com.evritix.obd.ui.base.Resource;

public final class TrackersStatusMap {
    // Ordinal lookup table for switches over Resource.Status.
    public static final int[] $SwitchMap$com$franklin$obd$ui$base$d_2$b = new int[Resource.Status.values().length];

    static {
        // Case numbers start at 1, and any Status not listed stays 0 and reaches the default
        // branch.
        $SwitchMap$com$franklin$obd$ui$base$d_2$b[Resource.Status.SUCCESS.ordinal()] = 1;
        $SwitchMap$com$franklin$obd$ui$base$d_2$b[Resource.Status.ERROR.ordinal()] = 2;
        $SwitchMap$com$franklin$obd$ui$base$d_2$b[Resource.Status.LOADING.ordinal()] = 3;
    }
}
