/*
 * Builds the single navigation action from registration to activation, carrying the email under
 * the "email" key that ActivationFragmentArgs.fromBundle demands; because it is a data class, two
 * actions with the same email compare equal.
 */
package com.evritix.obd.ui.auth.fragments

import android.os.Bundle
import androidx.navigation.NavDirections
import com.evritix.obd.R

class RegisterFragmentDirections private constructor() {
    private data class ActionRegisterFragmentToActivationFragment(
            val email: String
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_registerFragment_to_activationFragment

        override fun getArguments(): Bundle {
                val result = Bundle()
                result.putString("email", this.email)
                return result
            }
    }

    companion object {
        fun actionToActivationFragment(email: String): NavDirections =
                ActionRegisterFragmentToActivationFragment(email)
    }
}
