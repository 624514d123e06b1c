/*
 * Shows and edits the profile of the tracker held in SessionStore.trackersData, then submits or
 * deletes it through a fragment-scoped UpdateViewModel. The trackersData observer fills the text
 * fields, switches and speed slider, or leaves the screen when no tracker is set. Save validates
 * the text fields and builds an AddDeviceModel from the form values plus tracker fields the screen
 * does not edit. Hotspot name and password come from SessionStore values written by the hotspot
 * screen, falling back to the tracker's own. Results arrive on addState and deleteState, which
 * toggle the progress overlay, report errors, and on success restart HomeActivity in a fresh task.
 */
package com.evritix.obd.ui.home.update

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.SeekBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.evritix.obd.R
import com.evritix.obd.R.id.hotspotSettings
import com.evritix.obd.R.id.profileAirQualitySwitch
import com.evritix.obd.R.id.profileCarSeatSwitch
import com.evritix.obd.R.id.profileDeleteButton
import com.evritix.obd.R.id.profileDriverET
import com.evritix.obd.R.id.profileDriverTil
import com.evritix.obd.R.id.profileGeofenceSwitch
import com.evritix.obd.R.id.profileHotspotSwitch
import com.evritix.obd.R.id.profileLicenceET
import com.evritix.obd.R.id.profileLicenceTil
import com.evritix.obd.R.id.profileNameET
import com.evritix.obd.R.id.profileNameTil
import com.evritix.obd.R.id.profileSaveButton
import com.evritix.obd.R.id.profileSpeedProgressSeek
import com.evritix.obd.R.id.profileSpeedTitle
import com.evritix.obd.R.id.profileVinET
import com.evritix.obd.R.id.progressBar
import com.evritix.obd.session.SessionStore
import com.evritix.obd.ui.add.models.AddDeviceModel
import com.evritix.obd.ui.base.DataLoader
import com.evritix.obd.ui.home.BaseTrackerFragment
import com.evritix.obd.ui.home.HomeActivity
import com.evritix.obd.util.UserPreferences
import com.evritix.obd.view.ext.hide
import com.evritix.obd.view.ext.drawThumb
import com.evritix.obd.view.ext.show
import com.evritix.obd.view.ext.validateName
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * Every view lookup goes through requireView(), so the members below may only run between
 * onViewCreated and onDestroyView.
 */
class UpdateDeviceFragment : BaseTrackerFragment() {

    /**
     * True shows the overlay and false hides it. Both state observers call this, so LOADING raises
     * the overlay and every other status lowers it.
     */
    private fun updateProgressVisibility(visibility: Boolean) {
        when (visibility) {
            true -> {
                requireView().findViewById<RelativeLayout>(progressBar).show()
            }
            else -> {
                requireView().findViewById<RelativeLayout>(progressBar).hide()
            }
        }
    }

    private fun validateAndSubmit() {
        hideKeyboard()
        // All three layouts are validated before any error is checked, so each invalid field shows
        // its own error in the same pass instead of stopping at the first.
        requireView().findViewById<TextInputLayout>(profileNameTil).validateName()
        requireView().findViewById<TextInputLayout>(profileDriverTil).validateName()
        requireView().findViewById<TextInputLayout>(profileLicenceTil).validateName()
        // Stays "0" when the overspeed switch is off, so the limit is sent as zero instead of the
        // slider's position.
        var overspeedLimit = "0"
        // The request is sent only when none of the three layouts has an error after validation;
        // otherwise nothing is sent and the errors stay visible.
        if (requireView().findViewById<TextInputLayout>(profileNameTil).error == null
            && requireView().findViewById<TextInputLayout>(profileDriverTil).error == null
            && requireView().findViewById<TextInputLayout>(profileLicenceTil).error == null
        ) {
            // Read once here. If no tracker is set, every field copied from it below becomes null
            // while the form values are still sent.
            val modelTrackers = SessionStore.INSTANCE.trackersData.value
            val name = requireView().findViewById<TextInputEditText>(profileNameET).text.toString()
            val driver = requireView().findViewById<TextInputEditText>(profileDriverET).text.toString()
            val licPlate = requireView().findViewById<TextInputEditText>(profileLicenceET).text.toString()
            // Switch states are sent as the strings On and Off, the same values the trackersData
            // observer compares against when it fills the form.
            val carSeatAlerts = if (requireView().findViewById<SwitchCompat>(profileCarSeatSwitch).isChecked) "On" else "Off"
            val hotspot = if (requireView().findViewById<SwitchCompat>(profileHotspotSwitch).isChecked) "On" else "Off"
            val geofence = if (requireView().findViewById<SwitchMaterial>(profileGeofenceSwitch).isChecked) "On" else "Off"
            val iaq = if (requireView().findViewById<SwitchCompat>(profileAirQualitySwitch).isChecked) "On" else "Off"
            val overspeedAlert = if (requireView().findViewById<SwitchMaterial>(profileSpeedTitle).isChecked) "On" else "Off"
            // The seek bar starts at 0 for a speed limit of 50
            if (requireView().findViewById<SwitchMaterial>(profileSpeedTitle).isChecked)
                // Example: progress 30 sends "80", and progress 0 sends "50".
                overspeedLimit = (requireView().findViewById<SeekBar>(profileSpeedProgressSeek).progress + 50).toString()
            // The outcome is reported on addState, not returned here. imei, color, maker, model,
            // productDate, type and usageLimitAlert pass through unchanged from the tracker.
            // wifiName and wifiPwd prefer the SessionStore values set by the hotspot screen.
            updateViewModel.addDevice(
                AddDeviceModel(
                    imei = modelTrackers?.imei,
                    carSeatAlert = carSeatAlerts,
                    color = modelTrackers?.color,
                    driverName = driver,
                    geofenceAlert = geofence,
                    licPlate = licPlate,
                    maker = modelTrackers?.maker,
                    model = modelTrackers?.model,
                    name = name,
                    overIAQAlert = iaq,
                    overspeedAlert = overspeedAlert,
                    overspeedLimit = overspeedLimit,
                    productDate = modelTrackers?.productDate,
                    type = modelTrackers?.type,
                    usageLimitAlert = modelTrackers?.usageLimitAlert,
                    username = UserPreferences.getUserName(requireContext()),
                    wifiName = SessionStore.INSTANCE.vehicleId ?: modelTrackers?.wifiName,
                    wifiPwd = SessionStore.INSTANCE.deviceId ?: modelTrackers?.wifiPwd,
                    wifiPower = hotspot
                )
            )
        }
    }

    /**
     * Assigned in onCreateView, so any access before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var updateViewModel: UpdateViewModel


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Scoped to this fragment, so the hotspot screen gets its own instance. The two screens
        // share hotspot values through SessionStore instead.
        updateViewModel = ViewModelProvider(this)[UpdateViewModel::class.java]
        return inflater.inflate(R.layout.fragment_device_profile, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showToolbarTitle(resources.getString(R.string.device_profile))


        // The icon opens the hotspot screen. The hotspot switch listener below sets its visibility
        // and enabled state.
        requireView().findViewById<AppCompatImageView>(hotspotSettings).setOnClickListener {
            findNavController().navigate(UpdateDeviceFragmentDirections.actionToHotspot())
        }

        // Observed with viewLifecycleOwner, so updates stop once the view is destroyed and never
        // reach requireView() afterwards.
        updateViewModel.addState.observe(viewLifecycleOwner, Observer { resource ->
            when (resource.status) {
                DataLoader.Status.SUCCESS -> {
                    // A message from the resource, when present, takes priority over the local
                    // success string.
                    showToast(resource.message ?: resources.getString(R.string.SUCCESS_UPDATE))
                    val intent = Intent(requireContext(), HomeActivity::class.java)
                    // NEW_TASK with CLEAR_TASK removes the task's existing activities, so
                    // HomeActivity starts fresh and Back cannot return to this form. finish() also
                    // closes the hosting activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(intent)
                    activity?.finish()
                }
                DataLoader.Status.ERROR -> {
                    // The overlay is lowered before the message and code are handed to
                    // showErrorMessage.
                    updateProgressVisibility(false)
                    showErrorMessage(messString = resource.message, code = resource.code)
                }
                DataLoader.Status.LOADING -> updateProgressVisibility(true)
                else -> updateProgressVisibility(false)
            }
        })

        // Same handling as addState, except that success also clears the selected tracker.
        updateViewModel.deleteState.observe(viewLifecycleOwner, Observer { resource ->
            when (resource.status) {
                DataLoader.Status.SUCCESS -> {
                    showToast(resource.message ?: resources.getString(R.string.SUCCESS_DELETE))
                    // setValue delivers synchronously. With this view active, the null also
                    // reaches the trackersData observer below, whose null branch calls navigateUp
                    // before the new HomeActivity is started.
                    SessionStore.INSTANCE.trackersData.value = null
                    val intent = Intent(requireContext(), HomeActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(intent)
                    activity?.finish()
                }
                DataLoader.Status.ERROR -> {
                    updateProgressVisibility(false)
                    showErrorMessage(messString = resource.message, code = resource.code)
                }
                DataLoader.Status.LOADING -> updateProgressVisibility(true)
                else -> updateProgressVisibility(false)
            }
        })

        // Runs with the current value once the view lifecycle starts, and again on each change,
        // refilling the form every time. The VIN field is filled here but is not part of what
        // validateAndSubmit sends.
        SessionStore.INSTANCE.trackersData.observe(viewLifecycleOwner, Observer { modelTrackers ->
            when (modelTrackers != null) {
                true -> {
                    requireView().findViewById<TextInputEditText>(profileNameET)
                        .setText(modelTrackers.name)
                    requireView().findViewById<TextInputEditText>(profileDriverET)
                        .setText(modelTrackers.driverName)
                    requireView().findViewById<TextInputEditText>(profileVinET)
                        .setText(modelTrackers.vINNumber)
                    requireView().findViewById<TextInputEditText>(profileLicenceET)
                        .setText(modelTrackers.licPlate)

                    // A switch is checked only for the exact string On. Any other value, including
                    // null, leaves it off.
                    requireView().findViewById<SwitchCompat>(profileGeofenceSwitch).isChecked =
                        (modelTrackers.geofenceAlert == "On")
                    requireView().findViewById<SwitchCompat>(profileSpeedTitle).isChecked =
                        (modelTrackers.overspeedAlert == "On")
                    requireView().findViewById<SwitchCompat>(profileHotspotSwitch).isChecked =
                        (modelTrackers.wifiPower == "On")
                    requireView().findViewById<SwitchCompat>(profileAirQualitySwitch).isChecked =
                        (modelTrackers.iAQAlert == "On")
                    requireView().findViewById<SwitchCompat>(profileCarSeatSwitch).isChecked =
                        (modelTrackers.carSeatAlert == "On")

                    // The listener is attached before progress is assigned below, so setting the
                    // progress can redraw the thumb label through onProgressChanged.
                    requireView().findViewById<SeekBar>(profileSpeedProgressSeek)
                        .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                                // The thumb label shows the speed, not the raw progress: progress
                                // 30 is drawn as 80.
                                requireView().findViewById<SeekBar>(profileSpeedProgressSeek).drawThumb("${progress + 50}")
                            }

                            override fun onStartTrackingTouch(seekBar: SeekBar) {
                            }

                            override fun onStopTrackingTouch(seekBar: SeekBar) {
                            }
                        })

                    // Maps the stored limit back to a slider position by subtracting 50: "80"
                    // gives 30. A null limit becomes "0" and gives -50, which SeekBar clamps to
                    // its minimum. A non-numeric string throws NumberFormatException and lands on
                    // 0, shown as 50.
                    try {
                        requireView().findViewById<SeekBar>(profileSpeedProgressSeek).progress =
                                (modelTrackers.overspeedLimit ?: "0").toInt() - 50
                    } catch (ex: NumberFormatException) {
                        requireView().findViewById<SeekBar>(profileSpeedProgressSeek).progress = 0
                    }
                }
                else -> {
                    // Without a selected tracker there is nothing to edit, so the screen returns
                    // to the previous destination.
                    findNavController().navigateUp()
                }
            }

        })

        // Save runs validation and sends the add request only if validation passes.
        requireView().findViewById<AppCompatButton>(profileSaveButton).setOnClickListener {
            validateAndSubmit()
        }


        // Deletion asks for confirmation first. Cancel uses the shared listener that only cancels
        // the dialog.
        requireView().findViewById<AppCompatButton>(profileDeleteButton).setOnClickListener {
            val builder = AlertDialog.Builder(requireContext())
            builder.setTitle(resources.getString(R.string.app_name))
            builder.setMessage(resources.getString(R.string.delete_device_dialog))
            builder.setIcon(R.mipmap.ic_launcher)
            // Yes starts the request through deleteDevice. Its outcome arrives on the view
            // model's state observers.
            builder.setPositiveButton(resources.getString(R.string.yes)) { _: DialogInterface?, _: Int ->
                updateViewModel.deleteDevice()
            }
            builder.setNegativeButton(resources.getString(R.string.cancel), CancelClickListener)
            builder.show()
        }


        // INVISIBLE keeps the icon's layout space, and disabling it blocks the navigation click.
        // When trackersData flips this switch, the change also passes through here.
        requireView().findViewById<SwitchCompat>(profileHotspotSwitch).setOnCheckedChangeListener { _, isChecked ->
            if (!isChecked) {
                requireView().findViewById<AppCompatImageView>(hotspotSettings).visibility = View.INVISIBLE
                requireView().findViewById<AppCompatImageView>(hotspotSettings).isEnabled = false
            } else {
                requireView().findViewById<AppCompatImageView>(hotspotSettings).visibility = View.VISIBLE
                requireView().findViewById<AppCompatImageView>(hotspotSettings).isEnabled = true
            }
        }
    }


}
