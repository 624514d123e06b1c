/*
 * Supplies the menu screen's two navigation actions, to about and to user profile, as
 * argument-free NavDirections. The private constructor leaves only the companion functions usable.
 */
package com.evritix.obd.ui.home.menu

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.evritix.obd.R

class MenuFragmentDirections private constructor() {
    companion object {
        fun toAboutFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_menuFragment_to_aboutFragment)

        fun toUserProfileFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_menuFragment_to_userProfileFragment)
    }
}
