/*
 * Reads the required AddDeviceModel back out of a navigation Bundle under the key "deviceData".
 * The result is always a non-null model, and any other outcome throws.
 */
package com.evritix.obd.ui.add.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.evritix.obd.ui.add.models.AddDeviceModel
import java.io.Serializable

data class AddInfoFragmentArgs(
    val deviceData: AddDeviceModel
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): AddInfoFragmentArgs {
            // Set the class loader before the read so the Bundle can unmarshal the app's
            // AddDeviceModel class.
            bundle.setClassLoader(AddInfoFragmentArgs::class.java.classLoader)
            val __deviceData : AddDeviceModel?
            if (bundle.containsKey("deviceData")) {
                // As declared, AddDeviceModel implements Serializable, so this check passes and
                // the UnsupportedOperationException branch is not reached.
                if (Parcelable::class.java.isAssignableFrom(AddDeviceModel::class.java) ||
                        Serializable::class.java.isAssignableFrom(AddDeviceModel::class.java)) {
                    __deviceData = bundle.get("deviceData") as AddDeviceModel?
                } else {
                    throw UnsupportedOperationException(AddDeviceModel::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // If the key is present but holds null, this throws, so the returned args never
                // wrap a null model.
                if (__deviceData == null) {
                    throw IllegalArgumentException("Argument \"deviceData\" is marked as non-null but was passed a null value.")
                }
            } else {
                // There is no default value, so a Bundle without "deviceData" fails here instead
                // of producing empty args.
                throw IllegalArgumentException("Required argument \"deviceData\" is missing and does not have an android:defaultValue")
            }
            return AddInfoFragmentArgs(__deviceData)
        }
    }
}
