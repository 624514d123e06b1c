/*
 * Holds the email argument the reset screen needs and rebuilds it from a navigation Bundle;
 * ResetPasswordFragment reads it through navArgs and sends the email with both its reset and
 * resend requests.
 */
package com.evritix.obd.ui.auth.fragments

import android.os.Bundle
import androidx.navigation.NavArgs

data class ResetPasswordFragmentArgs(
        val email: String
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ResetPasswordFragmentArgs {
            bundle.setClassLoader(ResetPasswordFragmentArgs::class.java.classLoader)
            val __email : String?
            if (bundle.containsKey("email")) {
                __email = bundle.getString("email")
                // A key present with a null value fails just like a missing key, so email is never
                // null once construction succeeds.
                if (__email == null) {
                    throw IllegalArgumentException("Argument \"email\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"email\" is missing and does not have an android:defaultValue")
            }
            return ResetPasswordFragmentArgs(__email)
        }
    }
}
