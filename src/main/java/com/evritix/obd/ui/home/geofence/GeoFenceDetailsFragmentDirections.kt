/*
 * Builds the navigation request that moves from the geofence details screen to the range screen,
 * carrying one GeoFenceModel. Callers get a NavDirections from the companion function, and the
 * navigation library then reads its action id and its argument bundle.
 */
package com.evritix.obd.ui.home.geofence

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.evritix.obd.R
import java.io.Serializable

class GeoFenceDetailsFragmentDirections private constructor() {
  companion object {
    public
        fun actionToGeoFenceRange(geoFenceData: GeoFenceModel): NavDirections =
        ActionGeofenceDetailsFragmentToGeoFenceRangeFragment(geoFenceData)
  }

  private
      class ActionGeofenceDetailsFragmentToGeoFenceRangeFragment(
    public val geoFenceData: GeoFenceModel
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_geofenceDetailsFragment_to_geoFenceRangeFragment
    override fun getArguments(): Bundle {
      val result = Bundle()
      // The check is made on the class, not on the instance, so every call takes the same branch.
      // A model that is neither Parcelable nor Serializable fails here, when the bundle is built,
      // rather than at compile time.
      if (Parcelable::class.java.isAssignableFrom(GeoFenceModel::class.java)) {
        result.putParcelable("geoFenceData", this.geoFenceData as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(GeoFenceModel::class.java)) {
        result.putSerializable("geoFenceData", this.geoFenceData as Serializable)
      } else {
        throw UnsupportedOperationException(GeoFenceModel::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }

    /**
     * Two requests are equal when they carry equal models, and hashCode hashes only the model to
     * match.
     */
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is ActionGeofenceDetailsFragmentToGeoFenceRangeFragment) return false
      if (geoFenceData != other.geoFenceData) return false
      return true
    }

    override fun hashCode(): Int {
      return geoFenceData.hashCode()
    }

    override fun toString(): String =
        "ActionGeofenceDetailsFragmentToGeoFenceRangeFragment(geoFenceData=$geoFenceData)"
  }
}
