/*
 * Shows details for the selected tracker's device: it takes the IMEI from SessionStore, asks
 * AboutDeviceViewModel to load device information for it, and fills four text rows when the view
 * model's LiveData reports success. Errors go to showErrorMessage, and other statuses leave the
 * rows as they are. The view model is obtained in onCreateView, so it exists before onViewCreated
 * observes it and starts the load.
 */
package com.evritix.obd.ui.home.about

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.evritix.obd.R
import com.evritix.obd.session.SessionStore
import com.evritix.obd.ui.base.DataLoader
import com.evritix.obd.ui.home.BaseTrackerFragment

class AboutDeviceFragment : BaseTrackerFragment() {

    private lateinit var aboutViewModel: AboutDeviceViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        aboutViewModel = ViewModelProvider(this).get(AboutDeviceViewModel::class.java)
        return inflater.inflate(R.layout.fragment_about_device, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        showToolbarTitle(resources.getString(R.string.about_device))

        // With no selected tracker the literal "NA" is both displayed and passed to
        // loadAboutDevice.
        val imei = SessionStore.INSTANCE.trackersData.value?.imei ?: "NA"
        // Observing with viewLifecycleOwner stops updates once the view is destroyed; the observer
        // is attached before the load is started below.
        aboutViewModel.liveData.observe(viewLifecycleOwner, Observer {
            when (it.status) {
                DataLoader.Status.SUCCESS -> {
                    view.findViewById<TextView>(R.id.aboutDeviceFirmWareVersion).text =
                        "${resources.getString(R.string.firmware_version)}: ${it.data?.version}"

                    // The status depends only on payload.available: 1 shows "available" with the
                    // payload version, while any other value or a missing payload reads as up to
                    // date.
                    view.findViewById<TextView>(R.id.aboutDeviceStatus).text =
                        "${resources.getString(R.string.status)}: ${
                            when {
                                it.data?.payload?.available == 1 ->
                                    "${resources.getString(R.string.available)} (${it.data!!.payload!!.version})"
                                else -> resources.getString(R.string.up_to_date)
                            }
                        }"

                    view.findViewById<TextView>(R.id.aboutDeviceImei).text =
                        "${resources.getString(R.string.imei)}: $imei"

                    // Falls back to the same CF130 value that AboutDeviceModel uses when no device
                    // id is supplied.
                    view.findViewById<TextView>(R.id.aboutDeviceModelNo).text =
                        "${resources.getString(R.string.model_name)}: ${it.data?.deviceId ?: "CF130"}"
                }
                DataLoader.Status.ERROR -> {
                    showErrorMessage(it.code, it.message)
                }
                else -> {

                }
            }
        })

        aboutViewModel.loadAboutDevice(imei)
    }
}
