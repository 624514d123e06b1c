/*
 * Provides the navigation action from the image screen to the confirmation screen; it takes no
 * arguments and wraps only the action id in ActionOnlyNavDirections.
 */
package com.evritix.obd.ui.add.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.evritix.obd.R

class ImageFragmentDirections private constructor() {
    companion object Actions {
        fun toConfirmation(): NavDirections =
                ActionOnlyNavDirections(R.id.action_addImageFragment_to_addConfirmationFragment)
    }
}
