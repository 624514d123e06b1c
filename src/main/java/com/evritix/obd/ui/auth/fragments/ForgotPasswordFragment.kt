/*
 * Collects an email for a password reset, validates it and asks the view model to send the
 * request, then on success navigates to the reset screen carrying that email. The submit click
 * runs validation and the request, and the view model's forgotPasswordState drives the spinner,
 * the error snackbar and navigation. The email field is written only on a valid submit and travels
 * through the saved-instance bundle under the key "email".
 */
package com.evritix.obd.ui.auth.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.evritix.obd.R
import com.evritix.obd.ui.auth.models.ForgotPasswordModel
import com.evritix.obd.ui.auth.viewmodel.AuthViewModel
import com.evritix.obd.ui.base.DataLoader.Status
import com.evritix.obd.view.ext.validateEmail
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class ForgotPasswordFragment : BaseAuthFragment() {


    // Stays null until a submission passes validation; the SUCCESS branch depends on it being set.
    // The saved state keeps it when the screen is recreated while the request is loading.
    private var email: String? = null
    private lateinit var authViewModel: AuthViewModel
    private val forgotEmailTIL get() = requireView().findViewById<TextInputLayout>(R.id.forgotEmailTIL)
    private val forgotEmailET get() = requireView().findViewById<TextInputEditText>(R.id.forgotEmailET)
    private val forgotSubmit get() = requireView().findViewById<AppCompatButton>(R.id.forgotSubmit)
    private val forgotProgress get() = requireView().findViewById<ProgressBar>(R.id.forgotProgress)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        authViewModel = ViewModelProvider(this).get(AuthViewModel::class.java)
        // A missing bundle or missing key keeps the current value, so a fresh screen starts with
        // null.
        email = savedInstanceState?.getString("email") ?: email
        return inflater.inflate(
            R.layout.fragment_forgot_password, container, false
        )
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        forgotSubmit.setOnClickListener { submitEmail() }
        // Bound to viewLifecycleOwner, so the observer is removed with the view and added again on
        // the next onViewCreated.
        authViewModel.forgotPasswordState.observe(viewLifecycleOwner, Observer {
            when (it.status) {
                Status.SUCCESS -> {
                    showLoading(false)
                    // email!! holds because this SUCCESS follows submitEmail in this fragment, or
                    // in the one it was recreated from, whose email came back in the saved state.
                    findNavController().navigate(
                        ForgotPasswordFragmentDirections.actionToResetPasswordFragment(
                            email!!
                        )
                    )
                    // Runs after navigating. LiveData replays its latest value to new observers,
                    // so a SUCCESS left in place would navigate again on return.
                    authViewModel.resetForgotPasswordState()
                }
                Status.ERROR -> {
                    showLoading(false)
                    showError(it.code, it.message)
                }
                Status.LOADING -> showLoading(true)
                else -> showLoading(false)
            }
        })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Bundle accepts a null string, so an email never submitted restores as null.
        outState.putString("email", email)
    }

    private fun submitEmail() {
        hideKeyboard()
        forgotEmailTIL.validateEmail()
        if (forgotEmailTIL.error != null) return
        // Captured only after validation passes, so an invalid entry never overwrites the stored
        // value.
        email = forgotEmailET.text.toString()
        authViewModel.forgotPassword(ForgotPasswordModel(email!!))
    }

    private fun showLoading(visibility: Boolean) {
        if (visibility) {
            forgotSubmit.visibility = View.INVISIBLE
            forgotProgress.visibility = View.VISIBLE
        } else {
            forgotProgress.visibility = View.GONE
            forgotSubmit.visibility = View.VISIBLE
        }
    }
}
