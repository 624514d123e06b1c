/*
 * Builds the navigation action from the forgot-password screen to the reset-password screen,
 * packing the email into a Bundle under the key "email", which
 * ResetPasswordFragmentArgs.fromBundle reads back.
 */
package com.evritix.obd.ui.auth.fragments

import android.os.Bundle
import androidx.navigation.NavDirections
import com.evritix.obd.R

class ForgotPasswordFragmentDirections private constructor() {
    /**
     * Private, so callers can only get it through the companion factory, typed as a plain
     * NavDirections.
     */
    private data class ActionForgotPasswordFragmentToResetPasswordFragment(
        val email: String
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_forgotPasswordFragment_to_resetPasswordFragment

        override fun getArguments(): Bundle {
                val result = Bundle()
                result.putString("email", this.email)
                return result
            }
    }

    companion object {
        fun actionToResetPasswordFragment(email: String): NavDirections =
                ActionForgotPasswordFragmentToResetPasswordFragment(email)
    }
}
