package com.evritix.obd.ui.home.geofence;

import com.evritix.obd.ui.base.Resource;

public final class GeofenceRequestStatusMap {
    // Ordinal lookup table for switches over Resource.Status.
    public static final int[] $SwitchMap$com$franklin$obd$ui$base$d_2$b = new int[Resource.Status.values().length];

    static {
        // Indexed by ordinal() rather than a fixed position, so this table follows any reordering
        // of Resource.Status.
        $SwitchMap$com$franklin$obd$ui$base$d_2$b[Resource.Status.SUCCESS.ordinal()] = 1;
        $SwitchMap$com$franklin$obd$ui$base$d_2$b[Resource.Status.ERROR.ordinal()] = 2;
        $SwitchMap$com$franklin$obd$ui$base$d_2$b[Resource.Status.LOADING.ordinal()] = 3;
    }
}
