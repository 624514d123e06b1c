/*
 * Callback that receives a toggle's new checked state.
 */
package com.evritix.obd.ui.add;

public interface ToggleListener {
    void onToggled(boolean isChecked);
}
