/*
 * Shows the auth entry screen, whose two buttons navigate to login or registration through
 * generated navigation directions. The layout is inflated in onCreateView, and the listeners are
 * attached in onViewCreated because the button getters use requireView(), which throws before a
 * view exists.
 */
package com.evritix.obd.ui.auth.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import com.evritix.obd.R
import com.evritix.obd.ui.base.BaseFragment
import androidx.appcompat.widget.AppCompatButton

class IntroFragment : BaseFragment() {

  /**
   * Looked up with findViewById on every access rather than cached.
   */
  private val loginButton get() = requireView().findViewById<AppCompatButton>(R.id.loginButton)
  private val registerButton get() = requireView().findViewById<AppCompatButton>(R.id.registerButton)

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(
      R.layout.fragment_intro, container, false
    )
  }

  override fun onViewCreated(
    view: View,
    savedInstanceState: Bundle?
  ) {
    super.onViewCreated(view, savedInstanceState)
    loginButton.setOnClickListener {
      findNavController().navigate(
        IntroFragmentDirections.actionToLoginFragment()
      )
    }
    registerButton.setOnClickListener {
      findNavController().navigate(
        IntroFragmentDirections.actionToRegisterFragment()
      )
    }
  }
}
