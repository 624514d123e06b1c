package com.evritix.obd.ui.home.geofence;

import com.evritix.obd.ui.base.DataLoader;

public final class GeofenceRequestStatusMap {
    // Ordinal lookup table for switches over DataLoader.Status.
    public static final int[] $SwitchMap$com$franklin$obd$ui$base$d_2$b = new int[DataLoader.Status.values().length];

    static {
        // Indexed by ordinal() rather than a fixed position, so this table follows any reordering
        // of DataLoader.Status.
        $SwitchMap$com$franklin$obd$ui$base$d_2$b[DataLoader.Status.SUCCESS.ordinal()] = 1;
        $SwitchMap$com$franklin$obd$ui$base$d_2$b[DataLoader.Status.ERROR.ordinal()] = 2;
        $SwitchMap$com$franklin$obd$ui$base$d_2$b[DataLoader.Status.LOADING.ordinal()] = 3;
    }
}
