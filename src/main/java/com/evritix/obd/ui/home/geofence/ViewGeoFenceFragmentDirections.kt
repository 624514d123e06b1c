/*
 * Creates the navigation request from the geofence view screen to the edit screen, carrying the
 * shown Doc under the key "data". ViewGeoFenceFragment's toolbar button passes it to the
 * NavController, which reads its action id and argument bundle.
 */
package com.evritix.obd.ui.home.geofence

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.evritix.obd.R
import java.io.Serializable

class ViewGeoFenceFragmentDirections private constructor() {
  companion object {
    public fun actionViewGeoFenceToEditGeofence(`data`: GeoFenceResponseModel.Doc): NavDirections =
        ActionViewGeoFenceFragmentToEditGeofenceFragment(data)
  }

  private
      class ActionViewGeoFenceFragmentToEditGeofenceFragment(
    public val `data`: GeoFenceResponseModel.Doc
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_viewGeoFenceFragment_to_editGeofenceFragment
    override fun getArguments(): Bundle {
      val result = Bundle()
      // Parcelable is tried before Serializable, so a Doc that implements both is stored as a
      // Parcelable, and one that implements neither throws when the bundle is built.
      if (Parcelable::class.java.isAssignableFrom(GeoFenceResponseModel.Doc::class.java)) {
        result.putParcelable("data", this.data as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(GeoFenceResponseModel.Doc::class.java)) {
        result.putSerializable("data", this.data as Serializable)
      } else {
        throw UnsupportedOperationException(GeoFenceResponseModel.Doc::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }

    /**
     * Equality and hashCode depend only on the carried Doc.
     */
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is ActionViewGeoFenceFragmentToEditGeofenceFragment) return false
      if (data != other.data) return false
      return true
    }

    override fun hashCode(): Int {
      return data.hashCode()
    }

    override fun toString(): String =
        "ActionViewGeoFenceFragmentToEditGeofenceFragment(data=$data)"
  }
}
