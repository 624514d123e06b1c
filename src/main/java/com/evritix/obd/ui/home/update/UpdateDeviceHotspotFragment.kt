/*
 * Edits the hotspot name and password for the device profile screen without sending any request
 * itself. Both fields are prefilled from SessionStore, falling back to the selected tracker's wifi
 * values. On Save, valid input is written back to SessionStore.vehicleId and SessionStore.deviceId
 * and the screen returns. UpdateDeviceFragment then sends those values when its own Save submits
 * the profile.
 */
package com.evritix.obd.ui.home.update

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.evritix.obd.R
import com.evritix.obd.R.id.hotspotNameET
import com.evritix.obd.R.id.hotspotNameTIL
import com.evritix.obd.R.id.hotspotPasswordET
import com.evritix.obd.R.id.hotspotPasswordTIL
import com.evritix.obd.R.id.hotspotSaveButton
import com.evritix.obd.session.SessionStore
import com.evritix.obd.ui.home.BaseTrackerFragment
import com.evritix.obd.view.ext.validateField
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class UpdateDeviceHotspotFragment : BaseTrackerFragment() {

    /**
     * Both layouts are validated before either is checked, so both can show errors together.
     * Either error ends the call with SessionStore unchanged.
     */
    private fun saveHotspotSettings() {
        hideKeyboard()
        requireView().findViewById<TextInputLayout>(hotspotNameTIL).validateField()
        requireView().findViewById<TextInputLayout>(hotspotPasswordTIL).validateField()
        when {
            requireView().findViewById<TextInputLayout>(hotspotNameTIL).error != null -> {}
            requireView().findViewById<TextInputLayout>(hotspotPasswordTIL).error != null -> {}
            else -> {
                // Only valid input reaches SessionStore. These values take priority over the
                // tracker's wifiName and wifiPwd both when this screen is reopened and when the
                // profile is submitted.
                SessionStore.INSTANCE.vehicleId = requireView().findViewById<TextInputEditText>(hotspotNameET).text.toString()
                SessionStore.INSTANCE.deviceId = requireView().findViewById<TextInputEditText>(hotspotPasswordET).text.toString()
                // Returns to the previous destination; nothing is sent until the profile screen is
                // saved.
                findNavController().navigateUp()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val updateViewModel = ViewModelProvider(this)[UpdateViewModel::class.java]
        return inflater.inflate(R.layout.fragment_hotspot_settings, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showToolbarTitle(resources.getString(R.string.hotspot_settings))
        val modelTrackers = SessionStore.INSTANCE.trackersData.value

        // A null session value falls back to the tracker. If both are null, the field is left
        // empty.
        requireView().findViewById<TextInputEditText>(hotspotNameET)
            .setText(SessionStore.INSTANCE.vehicleId ?: modelTrackers?.wifiName)

        requireView().findViewById<TextInputEditText>(hotspotPasswordET)
            .setText(SessionStore.INSTANCE.deviceId ?: modelTrackers?.wifiPwd)

        requireView().findViewById<AppCompatButton>(hotspotSaveButton).setOnClickListener {
            saveHotspotSettings()
        }
    }
}
