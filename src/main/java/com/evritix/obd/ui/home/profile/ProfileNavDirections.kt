/*
 * Builds the navigation action, which carries no arguments, from the profile screen to the
 * change-password screen.
 */
package com.evritix.obd.ui.home.profile

import androidx.navigation.NavDirections
import com.evritix.obd.R

class ProfileNavDirections {
    companion object {
        fun toChangePasswordAction(): NavDirections =
            androidx.navigation.ActionOnlyNavDirections(R.id.action_userProfileFragment_to_changePasswordFragment)
    }
}
