/*
 * Carries the email argument for the activation screen and rebuilds it from a navigation Bundle,
 * rejecting a missing key or a null value with IllegalArgumentException.
 */
package com.evritix.obd.ui.auth.fragments

import android.os.Bundle
import androidx.navigation.NavArgs

data class ActivationFragmentArgs(
  val email: String
) : NavArgs {
  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ActivationFragmentArgs {
      // The class loader is set before any read so that values stored in the Bundle unparcel with
      // this app's classes.
      bundle.setClassLoader(ActivationFragmentArgs::class.java.classLoader)
      val __email : String?
      if (bundle.containsKey("email")) {
        __email = bundle.getString("email")
        if (__email == null) {
          throw IllegalArgumentException("Argument \"email\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"email\" is missing and does not have an android:defaultValue")
      }
      return ActivationFragmentArgs(__email)
    }
  }
}
