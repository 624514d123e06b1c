/*
 * Collects vehicle details for a device being added and forwards them to the customization step
 * together with the model received from the previous screen. onCreateView inflates the form and
 * onViewCreated fills in default color and year values. The public validateAndSubmit checks the
 * fields and, only if all required ones pass, writes them into the AddDeviceModel from the
 * navigation arguments and navigates on with that same object.
 */
package com.evritix.obd.ui.add.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.evritix.obd.R
import com.evritix.obd.ui.base.BaseFragment
import com.evritix.obd.view.ext.setColorPreview
import com.evritix.obd.view.ext.validateField
import com.evritix.obd.view.ext.validateYear
import com.evritix.obd.util.recording.DateUtils
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.skydoves.colorpickerview.ColorPickerDialog
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener
import java.util.Calendar

class AddInfoFragment : BaseFragment() {
    private val calendar: Calendar = Calendar.getInstance()
    /**
     * Resolved lazily by navArgs from the fragment's arguments on first access, which here happens
     * only in validateAndSubmit.
     */
    private val args: AddInfoFragmentArgs by navArgs()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_add_info, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val colorET = view.findViewById<TextInputEditText>(R.id.infoColorET)

        // Starts with a black preview, so the color field already has content if the picker is
        // never opened; submit reads whatever text setColorPreview leaves in the field.
        colorET.setColorPreview("#000000")
        // Prefills the year with DateUtils.yearOffset(0) as text, so the year check has a value to
        // work on by default.
        view.findViewById<TextInputEditText>(R.id.infoYearET)
            .setText(DateUtils.yearOffset(0).toString())

        // Each click builds and shows a new picker dialog; cancelling only dismisses it and keeps
        // the previous color.
        colorET.setOnClickListener {
            ColorPickerDialog.Builder(activity)
                .setTitle(view.findViewById<TextInputEditText>(R.id.infoColorET).context.resources.getString(R.string.vehicle_color))
                .setPositiveButton(getString(R.string.ok),
                    ColorEnvelopeListener { envelope, _ ->
                        view.findViewById<TextInputEditText>(R.id.infoColorET).setColorPreview(
                            "#" + envelope.hexCode
                        )
                    })
                .setNegativeButton(
                    getString(R.string.cancel)
                ) { dialogInterface, _ -> dialogInterface.dismiss() }
                .setBottomSpace(12) // set a bottom space between the last slidebar and buttons.
                .show()
        }
    }

    fun validateAndSubmit() {

        // Hides the keyboard first so any error messages set below are not covered.
        hideKeyboard()

        val infoTypeTIL = requireView().findViewById<TextInputLayout>(R.id.infoTypeTIL)
        // All five validators run even when an earlier one fails, so every invalid field shows its
        // error at once.
        infoTypeTIL.validateField()

        val infoYearTIL = requireView().findViewById<TextInputLayout>(R.id.infoYearTIL)
        infoYearTIL.validateYear()

        val infoMakeTIL = requireView().findViewById<TextInputLayout>(R.id.infoMakeTIL)
        infoMakeTIL.validateField()

        val infoModelTIL = requireView().findViewById<TextInputLayout>(R.id.infoModelTIL)
        infoModelTIL.validateField()

        val infoNoTIL = requireView().findViewById<TextInputLayout>(R.id.infoNoTIL)
        infoNoTIL.validateField()

        // Success is read from each layout's error after the checks, so a field counts as valid
        // only if its validator left error null; the color field is not checked.
        if (infoTypeTIL.error == null && infoYearTIL.error == null && infoMakeTIL.error == null && infoModelTIL.error == null && infoNoTIL.error == null) {
            // data is the same object held by args, so the assignments below change it in place
            // rather than on a copy.
            val data = args.deviceData
            data.color = requireView().findViewById<TextInputEditText>(R.id.infoColorET).text.toString()
            // productDate takes the year field's text.
            data.productDate = requireView().findViewById<TextInputEditText>(R.id.infoYearET).text.toString()
            data.type = requireView().findViewById<TextInputEditText>(R.id.infoTypeET).text.toString()
            data.model = requireView().findViewById<TextInputEditText>(R.id.infoModelET).text.toString()
            data.maker = requireView().findViewById<TextInputEditText>(R.id.infoMakeET).text.toString()
            data.licPlate = requireView().findViewById<TextInputEditText>(R.id.infoNoET).text.toString()

            // Forwards the updated model to the customization screen.
            findNavController().navigate(
                AddInfoFragmentDirections.actionAddInfoFragmentToAddCustomizationFragment(
                    data
                )
            )
        }
    }
}
