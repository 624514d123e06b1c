/*
 * Supplies argument-free navigation actions from the intro screen to login and registration, each
 * just wrapping a resource action ID in ActionOnlyNavDirections.
 */
package com.evritix.obd.ui.auth.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.evritix.obd.R

class IntroFragmentDirections private constructor() {
  companion object {
    fun actionToLoginFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_introFragment_to_loginFragment)

    fun actionToRegisterFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_introFragment_to_registerFragment)
  }
}
