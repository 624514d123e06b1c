/*
 * Reads the view screen's required argument, a GeoFenceResponseModel.Doc stored under the key
 * "data", from a Bundle. The navArgs delegate in ViewGeoFenceFragment relies on this static
 * fromBundle.
 */
package com.evritix.obd.ui.home.geofence

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable

data class ViewGeoFenceFragmentArgs(
  public val `data`: GeoFenceResponseModel.Doc
) : NavArgs {
  companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): ViewGeoFenceFragmentArgs {
      bundle.setClassLoader(ViewGeoFenceFragmentArgs::class.java.classLoader)
      val __data : GeoFenceResponseModel.Doc?
      if (bundle.containsKey("data")) {
        // The type check is made on the class and accepts either interface, and bundle.get returns
        // the stored object whichever way it was put.
        if (Parcelable::class.java.isAssignableFrom(GeoFenceResponseModel.Doc::class.java) ||
            Serializable::class.java.isAssignableFrom(GeoFenceResponseModel.Doc::class.java)) {
          __data = bundle.get("data") as GeoFenceResponseModel.Doc?
        } else {
          throw UnsupportedOperationException(GeoFenceResponseModel.Doc::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A present but null value is rejected, so data is never null afterwards.
        if (__data == null) {
          throw IllegalArgumentException("Argument \"data\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"data\" is missing and does not have an android:defaultValue")
      }
      return ViewGeoFenceFragmentArgs(__data)
    }
  }
}
