/*
 * Builds the navigation action from the IMEI screen to the info screen, carrying an
 * AddDeviceModel. Actions.toInfo wraps the model in a private NavDirections. Its getArguments
 * packs the model into a Bundle under "deviceData", and its action id names the destination.
 */
package com.evritix.obd.ui.add.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.evritix.obd.R
import com.evritix.obd.ui.add.models.AddDeviceModel
import java.io.Serializable

class AddImeiFragmentDirections private constructor() {
    private data class ActionAddImeiFragmentToAddInfoFragment(
        val deviceData: AddDeviceModel
    ) : NavDirections {
        override fun getArguments(): Bundle {
            val result = Bundle()
            // The test checks the declared class, not the instance, so every call takes the same
            // branch. Parcelable wins when a type implements both interfaces. If the type
            // implements neither, the exception is raised when navigation asks this object for its
            // arguments.
            if (Parcelable::class.java.isAssignableFrom(AddDeviceModel::class.java)) {
                result.putParcelable("deviceData", this.deviceData as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(AddDeviceModel::class.java)) {
                result.putSerializable("deviceData", this.deviceData as Serializable)
            } else {
                throw UnsupportedOperationException(AddDeviceModel::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            return result
        }

        override fun getActionId(): Int = R.id.action_addImeiFragment_to_addInfoFragment
    }
    companion object Actions {
        fun toInfo(deviceData: AddDeviceModel): NavDirections =
                ActionAddImeiFragmentToAddInfoFragment(deviceData)
    }
}
