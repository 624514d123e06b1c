/*
 * Builds the NavDirections for each navigation action that leaves the tracker screen. Five of them
 * carry only an action id. The geofence-view action also puts a geofence Doc into its argument
 * Bundle under the key data. The private constructor means the class is used only through its
 * companion functions.
 */
package com.evritix.obd.ui.home.tracker

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.evritix.obd.R
import com.evritix.obd.ui.home.geofence.GeoFenceResponseModel
import java.io.Serializable

class TrackerFragmentDirections private constructor() {
  /**
   * Created only through viewGeoFenceAction. As a data class, two directions holding equal Docs
   * compare equal.
   */
  private data class ActionTrackerFragmentToViewGeoFenceFragment(
    private val data: GeoFenceResponseModel.Doc
  ) : NavDirections {
    public override fun getActionId(): Int =
      R.id.action_trackerFragment_to_viewGeoFenceFragment

    public override fun getArguments(): Bundle {
        val result = Bundle()
        // Picks the Bundle storage from the Doc type at run time, trying Parcelable before
        // Serializable. If the type is neither, the exception comes when the arguments are read,
        // not when the directions are built.
        if (Parcelable::class.java.isAssignableFrom(GeoFenceResponseModel.Doc::class.java)) {
          result.putParcelable("data", this.data as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(GeoFenceResponseModel.Doc::class.java)) {
          result.putSerializable("data", this.data as Serializable)
        } else {
          throw UnsupportedOperationException(GeoFenceResponseModel.Doc::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  public companion object {
    /**
     * These directions carry no arguments, so the destination receives an empty argument bundle.
     */
    public fun updateDeviceImageAction(): NavDirections =
      ActionOnlyNavDirections(R.id.action_trackerFragment_to_updateDeviceImageFragment)

    public fun updateDeviceAction(): NavDirections =
      ActionOnlyNavDirections(R.id.action_trackerFragment_to_updateDeviceFragment)

    public fun diagnosticsAction(): NavDirections =
      ActionOnlyNavDirections(R.id.action_trackerFragment_to_diagnosticsFragment)

    public fun aboutDeviceAction(): NavDirections =
      ActionOnlyNavDirections(R.id.action_trackerFragment_to_aboutDeviceFragment)

    public fun viewGeoFenceAction(data: GeoFenceResponseModel.Doc): NavDirections =
      ActionTrackerFragmentToViewGeoFenceFragment(data)

    public fun geoFenceDetailsAction(): NavDirections =
      ActionOnlyNavDirections(R.id.action_trackerFragment_to_geoFenceDetailsFragment)
  }
}
