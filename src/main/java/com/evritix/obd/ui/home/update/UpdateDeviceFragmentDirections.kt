/*
 * Wraps one navigation action id in argument-free NavDirections through a companion factory, so
 * callers navigate without building directions themselves.
 */
package com.evritix.obd.ui.home.update

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.evritix.obd.R

class UpdateDeviceFragmentDirections {
    companion object {
        fun actionToHotspot(): NavDirections = ActionOnlyNavDirections(R.id.action_updateDeviceFragment_to_updateDeviceHotspotFragment)
    }
}
