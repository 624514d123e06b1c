package com.evritix.obd.ui.home.geofence;

import com.evritix.obd.ui.base.DataLoader;

public final class GeofenceStatusMap {
    // Ordinal lookup table for switches over DataLoader.Status.
    public static final int[] $SwitchMap$com$franklin$obd$ui$base$d_2$b = new int[DataLoader.Status.values().length];

    static {
        // Each value is the case number the matching switch uses. A Status left unset stays 0 and
        // goes to default.
        $SwitchMap$com$franklin$obd$ui$base$d_2$b[DataLoader.Status.SUCCESS.ordinal()] = 1;
        $SwitchMap$com$franklin$obd$ui$base$d_2$b[DataLoader.Status.ERROR.ordinal()] = 2;
        $SwitchMap$com$franklin$obd$ui$base$d_2$b[DataLoader.Status.LOADING.ordinal()] = 3;
    }
}
