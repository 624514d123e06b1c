/*
 * Maps an index to one of three tracker background drawables through a single shared instance.
 */
package com.evritix.obd.util;

import com.evritix.obd.R;

import kotlin.collections.CollectionsKt;

public final class BackgroundPicker {

    public static final BackgroundPicker INSTANCE = new BackgroundPicker();

    /**
     * Builds the list anew on each call. The index must be 0 to 2, or get throws an
     * IndexOutOfBoundsException.
     */
    public final int getBackgroundResource(int index){
        return CollectionsKt.listOf(new Integer[]{
                R.drawable.background_tracker_1,
                R.drawable.background_tracker_2,
                R.drawable.background_tracker_3
        }).get(index);
    }

    private BackgroundPicker(){}


}
