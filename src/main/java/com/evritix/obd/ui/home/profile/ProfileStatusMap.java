package com.evritix.obd.ui.home.profile;

import com.evritix.obd.ui.base.Resource;

public final class ProfileStatusMap {
    // Ordinal lookup table for switches over Resource.Status.
    public static final int[] $SwitchMap$com$franklin$obd$ui$base$d_2$b = new int[Resource.Status.values().length];

    static {
        // Array length follows Resource.Status.values(), so any ordinal stays in range even after
        // new constants are added.
        $SwitchMap$com$franklin$obd$ui$base$d_2$b[Resource.Status.SUCCESS.ordinal()] = 1;
        $SwitchMap$com$franklin$obd$ui$base$d_2$b[Resource.Status.ERROR.ordinal()] = 2;
        $SwitchMap$com$franklin$obd$ui$base$d_2$b[Resource.Status.LOADING.ordinal()] = 3;
    }
}
