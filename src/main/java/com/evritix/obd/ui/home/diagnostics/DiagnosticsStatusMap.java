package com.evritix.obd.ui.home.diagnostics;

import com.evritix.obd.ui.base.Resource;

public final class DiagnosticsStatusMap {
    // Ordinal lookup table for switches over Resource.Status.
    public static final int[] $SwitchMap$com$franklin$obd$ui$base$d_2$b = new int[Resource.Status.values().length];

    static {
        // Filled by ordinal at class load, so reordering the Status constants still maps SUCCESS,
        // ERROR and LOADING to 1, 2 and 3.
        $SwitchMap$com$franklin$obd$ui$base$d_2$b[Resource.Status.SUCCESS.ordinal()] = 1;
        $SwitchMap$com$franklin$obd$ui$base$d_2$b[Resource.Status.ERROR.ordinal()] = 2;
        $SwitchMap$com$franklin$obd$ui$base$d_2$b[Resource.Status.LOADING.ordinal()] = 3;
    }
}
