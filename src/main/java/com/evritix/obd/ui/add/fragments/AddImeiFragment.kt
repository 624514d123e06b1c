/*
 * Collects and checks the IMEI for a new device, then moves on to the info step. The field is
 * prefilled from navigation arguments when an IMEI is given. submitImei, called from outside this
 * class, validates the field and, if no error is set, stores the value and asks ImeiViewModel to
 * check it. When imeiResult reports SUCCESS, the observer builds a default AddDeviceModel from the
 * stored imei and navigates. The imei field must therefore be set by submitImei before a success
 * arrives.
 */
package com.evritix.obd.ui.add.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.evritix.obd.R
import com.evritix.obd.ui.add.ToggleListener
import com.evritix.obd.ui.add.models.AddDeviceModel
import com.evritix.obd.ui.add.viewmodels.ImeiViewModel
import com.evritix.obd.ui.base.BaseFragment
import com.evritix.obd.ui.base.DataLoader
import com.evritix.obd.view.ext.validateImei
import com.evritix.obd.util.UserPreferences
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class AddImeiFragment : BaseFragment() {

    private lateinit var imeiViewModel: ImeiViewModel
    private var listener: ToggleListener? = null
    private val navArgs: AddImeiFragmentArgs by navArgs()
    /**
     * Set only in submitImei after validation passes, and read by buildDeviceModel when the check
     * succeeds.
     */
    private var imei: String? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Scoped to this fragment, so imeiResult lives only as long as the fragment.
        imeiViewModel = ViewModelProvider(this).get(ImeiViewModel::class.java)
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_add_imei, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Prefills the field only; the check runs only when submitImei is called.
        if (navArgs.imei != null) {
            requireView().findViewById<TextInputEditText>(R.id.editImei).setText(navArgs.imei)
        }

        // Bound to viewLifecycleOwner; LOADING switches the host toggle on, and every other status
        // switches it off.
        imeiViewModel.imeiResult.observe(viewLifecycleOwner, Observer {
            when (it.status) {
                DataLoader.Status.LOADING -> {
                    listener?.onToggled(true)
                }
                DataLoader.Status.SUCCESS -> {
                    listener?.onToggled(false)
                    // The model is built at success time, so it uses whatever imei submitImei last
                    // stored.
                    findNavController().navigate(
                        AddImeiFragmentDirections.toInfo(
                            buildDeviceModel()
                        )
                    )
                    imeiViewModel.resetImeiResult()
                }
                DataLoader.Status.ERROR -> {
                    listener?.onToggled(false)
                    showError(it.code, it.message)
                }
                else -> {
                    listener?.onToggled(false)
                }
            }
        })
    }

    /**
     * Same rule as in the image step: a message always wins, and otherwise code 9999 gives
     * ERROR_NETWORK and any other code gives ERROR_SOMETHING.
     */
    fun showError(code: Int, message: String?) {
        val errorMessage = message ?: if (code == 9999) {
            getString(R.string.ERROR_NETWORK)
        } else {
            getString(R.string.ERROR_SOMETHING)
        }
        showSnackbar(errorMessage)
    }

    fun submitImei() {
        hideKeyboard()
        // validateImei sets an error on the layout when the input fails. A null error afterward is
        // the only condition that lets the check go ahead.
        requireView().findViewById<TextInputLayout>(R.id.layoutImei).validateImei()
        if (requireView().findViewById<TextInputLayout>(R.id.layoutImei).error == null) {
            imei = requireView().findViewById<TextInputEditText>(R.id.editImei).text.toString()
            // The !! cannot fail, because toString() has just produced a non-null value.
            imeiViewModel.checkImei(imei!!)
        }

    }

    /**
     * Only imei and username come from the user. Switch fields default to "Off", text fields to
     * "", and everything else to null.
     */
    private fun buildDeviceModel(): AddDeviceModel {
        return AddDeviceModel(
            imei = imei,
            carSeatAlert = "Off",
            color = null,
            driverName = null,
            geofenceAlert = null,
            licPlate = null,
            maker = null,
            model = null,
            name = null,
            overIAQAlert = "Off",
            overspeedAlert = null,
            overspeedLimit = null,
            productDate = null,
            type = null,
            usageLimitAlert = null,
            username = UserPreferences.getUserName(requireContext()),
            wifiName = "",
            wifiPower = "Off",
            wifiPwd = ""
        )

    }

    /**
     * Throws at once if the host activity does not implement ToggleListener; the reference is
     * cleared in onDetach.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ToggleListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement ToggleListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
