/*
 * Shows the about screen. It inflates its layout, sets the toolbar title through the base tracker
 * fragment, and writes a fixed version string into the version text view once the view exists.
 */
package com.evritix.obd.ui.home.menu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evritix.obd.R
import com.evritix.obd.ui.home.BaseTrackerFragment

class AboutFragment : BaseTrackerFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_about, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This runs here rather than in onCreateView because requireView below only works after
        // the view has been returned.
        showToolbarTitle(resources.getString(R.string.about))

        //app version
        val appVersion =
            requireView().findViewById<TextView>(R.id.aboutAppVersion)
        appVersion.text = "1.0.0.21"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
