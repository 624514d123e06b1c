/*
 * Supplies navigation actions from the login screen. The activation action carries the email in a
 * Bundle under "email", matching what ActivationFragmentArgs.fromBundle requires, while
 * forgot-password and registration carry no arguments. The private constructor leaves the
 * companion factories as the only entry points.
 */
package com.evritix.obd.ui.auth.fragments

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.evritix.obd.R

class LoginFragmentDirections private constructor() {
    private data class ActionLoginFragmentToActivationFragment(
            val email: String
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_loginFragment_to_activationFragment

        /**
         * A new Bundle is built on every call.
         */
        override fun getArguments(): Bundle {
                val result = Bundle()
                result.putString("email", this.email)
                return result
            }
    }

    companion object {
        fun actionToActivationFragment(email: String): NavDirections =
                ActionLoginFragmentToActivationFragment(email)

        fun actionToForgotPasswordFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_loginFragment_to_forgotPasswordFragment)

        fun actionToRegisterFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_loginFragment_to_registerFragment)
    }
}
