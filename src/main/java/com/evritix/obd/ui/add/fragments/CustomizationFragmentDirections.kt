/*
 * Builds the navigation action from the customization screen to the image screen, carrying the
 * AddDeviceModel. Actions.toAddImage wraps the model in a private NavDirections that packs it
 * under "deviceData" and returns the matching action id.
 */
package com.evritix.obd.ui.add.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.evritix.obd.R
import com.evritix.obd.ui.add.models.AddDeviceModel
import java.io.Serializable

class CustomizationFragmentDirections private constructor() {
    private data class ActionAddCustomizationFragmentToAddImageFragment(
        val deviceData: AddDeviceModel
    ) : NavDirections {
        override fun getArguments(): Bundle {
            val result = Bundle()
            // Parcelable is tried before Serializable, and the test checks the declared class, so
            // every call takes the same branch. If the type implements neither,
            // UnsupportedOperationException is thrown when the arguments are built.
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

        override fun getActionId(): Int = R.id.action_addCustomizationFragment_to_addImageFragment
    }
    companion object Actions {
        fun toAddImage(deviceData: AddDeviceModel): NavDirections =
                ActionAddCustomizationFragmentToAddImageFragment(deviceData)
    }
}
