/*
 * Shows the static introduction layout for the add-device flow; it only inflates
 * fragment_add_intro, and onDestroyView just defers to the base class.
 */
package com.evritix.obd.ui.add.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evritix.obd.R
import com.evritix.obd.ui.base.BaseFragment

class AddIntroFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_add_intro, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
