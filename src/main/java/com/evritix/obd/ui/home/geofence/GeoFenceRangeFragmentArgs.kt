/*
 * Rebuilds the range screen's one required argument, a GeoFenceModel, from a Bundle under the key
 * "geoFenceData", and throws when it is absent or null.
 */
package com.evritix.obd.ui.home.geofence

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable

data class GeoFenceRangeFragmentArgs(
  public val geoFenceData: GeoFenceModel
) : NavArgs {
  companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): GeoFenceRangeFragmentArgs {
      // The bundle's class loader is set to this class's loader so the app's model class can be
      // resolved when the bundle is unparcelled.
      bundle.setClassLoader(GeoFenceRangeFragmentArgs::class.java.classLoader)
      val __geoFenceData : GeoFenceModel?
      if (bundle.containsKey("geoFenceData")) {
        if (Parcelable::class.java.isAssignableFrom(GeoFenceModel::class.java) ||
            Serializable::class.java.isAssignableFrom(GeoFenceModel::class.java)) {
          __geoFenceData = bundle.get("geoFenceData") as GeoFenceModel?
        } else {
          throw UnsupportedOperationException(GeoFenceModel::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A key that is present but holds null is rejected just like a missing key, so the
        // returned args always hold a model.
        if (__geoFenceData == null) {
          throw IllegalArgumentException("Argument \"geoFenceData\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"geoFenceData\" is missing and does not have an android:defaultValue")
      }
      return GeoFenceRangeFragmentArgs(__geoFenceData)
    }
  }
}
