/*
 * Collects driver, vehicle name and alert settings for a device and forwards them to the image
 * step. The fragment receives an AddDeviceModel through its navigation arguments.
 * submitCustomization writes the form values into that same object and passes it on to the next
 * destination. While the form is open, a speed switch enables or disables the seekbar. The seekbar
 * thumb shows its progress shifted up by 50, and the stored overspeed limit uses the same shift.
 */
package com.evritix.obd.ui.add.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.navArgs
import com.evritix.obd.R
import com.evritix.obd.ui.base.BaseFragment
import com.evritix.obd.view.ext.drawThumb
import com.evritix.obd.view.ext.validateField

class AddCustomizationFragment : BaseFragment() {

    /**
     * Navigation arguments are parsed lazily on first access; deviceData is the object that
     * submitCustomization fills in and hands to the next destination.
     */
    private val args: AddInfoFragmentArgs by navArgs()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_add_customization, container, false)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only enabled state changes here; the seekbar's starting enabled state and progress come
        // from the layout, not from the switch.
        requireView().findViewById<com.google.android.material.switchmaterial.SwitchMaterial>(R.id.cusSpeedSwitch)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                requireView().findViewById<android.widget.SeekBar>(R.id.cusSpeedSeek).isEnabled = isChecked
            }

        // Initialize SeekBar thumb label
        requireView().findViewById<android.widget.SeekBar>(R.id.cusSpeedSeek).drawThumb("50")

        // Update SeekBar thumb label on change
        requireView().findViewById<android.widget.SeekBar>(R.id.cusSpeedSeek)
            .setOnSeekBarChangeListener(object :
                android.widget.SeekBar.OnSeekBarChangeListener {
                // Called for both user drags and programmatic changes, so the label always tracks
                // progress: progress 0 shows "50", and progress 30 shows "80".
                override fun onProgressChanged(
                    seekBar: android.widget.SeekBar?,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    requireView().findViewById<android.widget.SeekBar>(R.id.cusSpeedSeek)
                        .drawThumb((progress + 50).toString())
                }

                override fun onStartTrackingTouch(seekBar: android.widget.SeekBar?) {}

                override fun onStopTrackingTouch(seekBar: android.widget.SeekBar?) {}
            })
    }

    /**
     * Reads the form into deviceData and moves to the image step. Nothing is saved or navigated
     * unless both required fields pass validation.
     */
    fun submitCustomization() {
        // Hides the keyboard first so any error messages set by validation are not covered by it.
        hideKeyboard()
        // Both fields are validated before either error is checked, so both can show an error at
        // once instead of stopping at the first failure.
        requireView().findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.cusWhoTIL).validateField()
        requireView().findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.cusVehicleTIL).validateField()
        if (requireView().findViewById<com.google.android.material.textfield.TextInputLayout>(
                R.id.cusWhoTIL
            ).error == null && requireView().findViewById<com.google.android.material.textfield.TextInputLayout>(
                R.id.cusVehicleTIL
            ).error == null
        ) {

            // The values are written into args.deviceData in place, and that same object is passed
            // to toAddImage below.
            args.deviceData.also { item ->
                item.driverName =
                    requireView().findViewById<com.google.android.material.textfield.TextInputEditText>(
                        R.id.cusWhoEt
                    ).text.toString()
            }
            // The vehicle name comes from the second required field, the one validated through
            // cusVehicleTIL.
            args.deviceData.also { item ->
                item.name =
                    requireView().findViewById<com.google.android.material.textfield.TextInputEditText>(
                        R.id.cusVehicleEt
                    ).text.toString()
            }
            // Switch states are stored as the strings "On" or "Off", not as booleans.
            args.deviceData.also { item ->
                item.usageLimitAlert =
                    if (requireView().findViewById<com.google.android.material.switchmaterial.SwitchMaterial>(
                            R.id.cusDataUsageSwitch
                        ).isChecked
                    ) "On" else "Off"
            }
            // The geofence alert uses the same "On"/"Off" encoding as the data usage alert.
            args.deviceData.also { item ->
                item.geofenceAlert =
                    if (requireView().findViewById<com.google.android.material.switchmaterial.SwitchMaterial>(
                            R.id.cusGeoFence
                        ).isChecked
                    ) "On" else "Off"
            }
            // With the switch on, the limit uses the same +50 shift as the thumb label, so
            // progress 40 is stored as "90". With the switch off, it is stored as "0" whatever the
            // seekbar shows.
            args.deviceData.also { item ->
                item.overspeedLimit =
                    if (requireView().findViewById<com.google.android.material.switchmaterial.SwitchMaterial>(
                            R.id.cusSpeedSwitch
                        ).isChecked
                    ) (requireView().findViewById<android.widget.SeekBar>(R.id.cusSpeedSeek).progress + 50).toString() else "0"
            }
            // Reads the same switch as the limit above, so "Off" here always pairs with a limit of
            // "0".
            args.deviceData.also { item ->
                item.overspeedAlert =
                    if (requireView().findViewById<com.google.android.material.switchmaterial.SwitchMaterial>(
                            R.id.cusSpeedSwitch
                        ).isChecked
                    ) "On" else "Off"
            }

            // Passes the object mutated above, so the image step receives every value written in
            // this method.
            CustomizationFragmentDirections.toAddImage(args.deviceData).also {
                androidx.navigation.fragment.NavHostFragment.findNavController(this).navigate(
                    it
                )
            }
        }
    }
}
