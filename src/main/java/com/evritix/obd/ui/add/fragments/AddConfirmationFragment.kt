/*
 * Shows a confirmation layout with one button that reopens HomeActivity as the root of a fresh
 * task and closes the hosting activity.
 */
package com.evritix.obd.ui.add.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evritix.obd.R
import com.evritix.obd.ui.base.BaseFragment
import com.evritix.obd.ui.home.HomeActivity

class AddConfirmationFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_add_confirmation, container, false)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<androidx.appcompat.widget.AppCompatButton>(R.id.confirmationDoneBtn)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = Intent(requireContext(), HomeActivity::class.java)
                    // CLEAR_TASK only takes effect together with NEW_TASK; the two together remove
                    // every activity in the current task, so pressing back from HomeActivity
                    // cannot return to the previous screens.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                    // Finishes the hosting activity explicitly as well, so it also closes
                    // alongside the flag-based task clearing.
                    requireActivity().finish()
                }
            })
    }
}
