/*
 * Builds the navigation action from the info screen to the customization screen, carrying an
 * AddDeviceModel. Callers use the companion factory and get back a NavDirections. The private data
 * class keeps the model and packs it into a fresh Bundle under "deviceData" whenever the
 * navigation component asks for arguments.
 */
package com.evritix.obd.ui.add.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.evritix.obd.R
import com.evritix.obd.ui.add.models.AddDeviceModel
import java.io.Serializable

class AddInfoFragmentDirections {
    private data class ActionAddInfoFragmentToAddCustomizationFragment(
        val deviceData: AddDeviceModel
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_addInfoFragment_to_addCustomizationFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            // Parcelable is checked first, but the model as declared is only Serializable, so the
            // putSerializable branch is the one taken.
            if (Parcelable::class.java.isAssignableFrom(AddDeviceModel::class.java)) {
                result.putParcelable("deviceData", this.deviceData as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(AddDeviceModel::class.java)) {
                result.putSerializable("deviceData", this.deviceData as Serializable)
            } else {
                throw UnsupportedOperationException(AddDeviceModel::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            // Each call returns a new Bundle that holds only the single "deviceData" entry.
            return result
        }
    }

    companion object {
        @JvmStatic
        fun actionAddInfoFragmentToAddCustomizationFragment(deviceData: AddDeviceModel):
                NavDirections = ActionAddInfoFragmentToAddCustomizationFragment(deviceData)
    }
}
