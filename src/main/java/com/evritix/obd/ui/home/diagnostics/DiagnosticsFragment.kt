/*
 * Shows OBD diagnostics for the current tracker. The fragment asks DiagnosticsViewModel to load
 * data for the IMEI held in SessionStore, then renders each DataLoader state posted to
 * diagnosticsLiveData. While loading, the update button is swapped for a progress bar; a success
 * fills the text fields, and an error goes to showErrorMessage. Views are looked up through a
 * per-fragment id cache that is emptied when the view is destroyed.
 */
package com.evritix.obd.ui.home.diagnostics

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.ViewModelProvider
import com.evritix.obd.R
import com.evritix.obd.session.SessionStore
import com.evritix.obd.ui.base.DataLoader
import com.evritix.obd.ui.home.BaseTrackerFragment
import com.evritix.obd.view.ext.hide
import com.evritix.obd.view.ext.show
import com.google.android.material.textfield.TextInputEditText
import java.util.HashMap

class DiagnosticsFragment : BaseTrackerFragment() {

    /**
     * Maps view ids to found views. It is created on the first lookup and emptied in
     * onDestroyView, so views from an old layout are not returned after the view is recreated.
     */
    private var viewCache: HashMap<Int, View?>? = null

    override fun clearViewCache() {
        viewCache?.clear()
    }
    /**
     * Returns null while the fragment has no view. A miss is stored as null, but the next call
     * looks it up again because a null entry fails the cache check.
     */
    override fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var resultView = viewCache!![id]
        if (resultView == null) {
            val view = view ?: return null
            resultView = view.findViewById<View?>(id)
            viewCache!![id] = resultView
        }
        return resultView
    }

    private lateinit var diagnosticsViewModel: DiagnosticsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view model is scoped to this fragment and must be assigned here, because
        // onViewCreated observes it right after.
        diagnosticsViewModel = ViewModelProvider(this).get(DiagnosticsViewModel::class.java)
        return inflater.inflate(R.layout.fragment_diagnostics, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showToolbarTitle(resources.getString(R.string.obd_diagnostics))

        // Observing with viewLifecycleOwner stops updates once the view is destroyed. The observer
        // is registered before the first fetch, so the loading state is seen.
        diagnosticsViewModel.diagnosticsLiveData.observe(
            viewLifecycleOwner
        )
        { result ->
            when(result.status) {
                DataLoader.Status.SUCCESS -> {
                    updateProgressVisibility(false)
                    // Missing numeric readings show as "0" and a missing trouble code as "NA". The
                    // velocity field always shows 0 m/sec and is not taken from the response.
                    val data = result.data?.data

                    (getCachedView(R.id.diagnosticsEngineTemp) as TextInputEditText).setText(
                        data?.engineTemp?.toString() ?: "0"
                    )
                    (getCachedView(R.id.diagnosticsRpm) as TextInputEditText).setText(
                        data?.rPM?.toString() ?: "0"
                    )
                    (getCachedView(R.id.diagnosticsSpeed) as TextInputEditText).setText(
                        data?.speed?.toString() ?: "0"
                    )
                    (getCachedView(R.id.diagnosticsTroubleCode) as TextInputEditText).setText(
                        data?.diagTroubleCode ?: "NA"
                    )
                    (getCachedView(R.id.diagnosticsVelocity) as TextInputEditText).setText(
                        "${0} m/sec"
                    )
                }
                DataLoader.Status.ERROR -> {
                    updateProgressVisibility(false)
                    showErrorMessage(result.code, result.message)
                }
                DataLoader.Status.LOADING -> {
                    updateProgressVisibility(true)
                }
                else -> {
                    updateProgressVisibility(false)
                }
            }
        }

        (getCachedView(R.id.diagnosticsUpdate) as AppCompatButton).setOnClickListener {
            // Each tap starts a new request; the button is hidden while a load is running, so it
            // cannot be tapped again until the result arrives.
            fetchDiagnostics()
        }
        // The first load starts as soon as the view exists, with no tap needed.
        fetchDiagnostics()
    }

    private fun fetchDiagnostics() {
        // The tracker's IMEI, or "NA" when no tracker data is loaded
        val data = SessionStore.INSTANCE.getTrackersData().value
        val imei = data?.imei ?: "NA"

        // The view model posts loading at once, then a success or an error when the call
        // completes.
        diagnosticsViewModel.loadDiagnostics(imei)
    }

    private fun updateProgressVisibility(visibility: Boolean) {
        // Exactly one of the update button and the progress bar is visible at any time.
        if (visibility) {
            (getCachedView(R.id.diagnosticsUpdate) as AppCompatButton).hide()
            (getCachedView(R.id.diagnosticsProgress) as ProgressBar).show()
        } else {
            (getCachedView(R.id.diagnosticsProgress) as ProgressBar).hide()
            (getCachedView(R.id.diagnosticsUpdate) as AppCompatButton).show()
        }
    }
}
