/*
 * Holds the IMEI navigation argument and rebuilds it from a Bundle; the "imei" key must be
 * present, though the value stored under it may be null.
 */
package com.evritix.obd.ui.add.fragments

import android.os.Bundle
import androidx.navigation.NavArgs

data class AddImeiFragmentArgs(
    val imei: String?
) : NavArgs {
    companion object Companion {
        @JvmStatic
        fun fromBundle(bundle: Bundle): AddImeiFragmentArgs {
            bundle.setClassLoader(AddImeiFragmentArgs::class.java.classLoader)
            val __imei : String?
            if (bundle.containsKey("imei")) {
                __imei = bundle.getString("imei")
            } else {
                // Only a missing key throws; a key that is present but holds null gives an args
                // object whose imei is null.
                throw IllegalArgumentException("Required argument \"imei\" is missing and does not have an android:defaultValue")
            }
            return AddImeiFragmentArgs(__imei)
        }
    }
}
