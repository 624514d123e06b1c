/*
 * Runs the registration form. A sign-up tap runs attemptRegistration, which validates six fields
 * and checks that the passwords match, then sends a RegisterModel to AuthViewModel.register. The
 * registerState observer toggles loading, shows errors, or on success shows a snackbar and
 * navigates to activation with the email saved in the email field. The email property is the state
 * shared between the tap handler and the observer: it is written just before register is called
 * and read when success arrives.
 */
package com.evritix.obd.ui.auth.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController

import com.evritix.obd.R
import com.evritix.obd.ui.auth.models.RegisterModel
import com.evritix.obd.ui.auth.viewmodel.AuthViewModel
import com.evritix.obd.ui.base.DataLoader.Status
import com.evritix.obd.view.ext.validateEmail
import com.evritix.obd.view.ext.validateMobile
import com.evritix.obd.view.ext.validateName
import com.evritix.obd.view.ext.validatePassword
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.hbb20.CountryCodePicker

class RegisterFragment : BaseAuthFragment() {

    /**
     * Held only in memory, not in a saved-state Bundle, so a recreated fragment starts with null
     * here.
     */
    private var email:String?=null
    private lateinit var authViewModel: AuthViewModel

    /**
     * Order matters: clear the confirm error, validate each field, stop on a password mismatch,
     * stop on any validation error, then build and send the model.
     */
    private fun attemptRegistration() {
        this.hideKeyboard()

        // Reset errors
        requireView().findViewById<TextInputLayout>(R.id.registerConfirmPasswordTIL).let {
            // Only the confirm layout is reset here; the other layouts get their error state from
            // their validate calls.
            it.error =null
        }

        requireView().findViewById<TextInputLayout>(R.id.registerFirstNameTIL).let {
            it.validateName()
        }
        requireView().findViewById<TextInputLayout>(R.id.registerLastNameTIL).let {
            it.validateName()
        }
        requireView().findViewById<TextInputLayout>(R.id.registerUserNameTIL).let {
            it.validateName()
        }
        requireView().findViewById<TextInputLayout>(R.id.registerEmailTIL).let {
            it.validateEmail()
        }
        requireView().findViewById<TextInputLayout>(R.id.registerPasswordTIL).let {
            it.validatePassword()
        }
        requireView().findViewById<TextInputLayout>(R.id.registerMobileNumberTIL).let {
            it.validateMobile()
        }

        val passwordField: TextInputEditText = requireView().findViewById(R.id.registerPasswordET)
        val confirmPasswordField: TextInputEditText = requireView().findViewById(R.id.registerConfirmPasswordET)
        // A mismatch puts the message on the password layout, not the confirm layout, and returns
        // before the general error check.
        if (passwordField.text.toString() != confirmPasswordField.text.toString()) {
            requireView().findViewById<TextInputLayout>(R.id.registerPasswordTIL).error =
                requireView().findViewById<TextInputLayout>(R.id.registerConfirmPasswordTIL).context.resources.getString(R.string.ERROR_PASSWORD_MATCH)
            return
        }

        val inputLayoutFirstName = requireView().findViewById<TextInputLayout>(R.id.registerFirstNameTIL)
        val inputLayoutLastName = requireView().findViewById<TextInputLayout>(R.id.registerLastNameTIL)
        val inputLayoutUserName = requireView().findViewById<TextInputLayout>(R.id.registerUserNameTIL)
        val inputLayoutEmail = requireView().findViewById<TextInputLayout>(R.id.registerEmailTIL)
        val inputLayoutEditNumber = requireView().findViewById<TextInputLayout>(R.id.registerMobileNumberTIL)
        val inputLayoutPassword = requireView().findViewById<TextInputLayout>(R.id.registerPasswordTIL)
        // Check error flag
        if (inputLayoutFirstName.error != null ||
            inputLayoutLastName.error != null ||
            inputLayoutUserName.error != null ||
            inputLayoutEmail.error != null ||
            inputLayoutEditNumber.error != null ||
            inputLayoutPassword.error != null
        )
            return

        // Register account
        val firstName = requireView().findViewById<TextInputEditText>(R.id.registerFirstNameET).text.toString()
        val lastName = requireView().findViewById<TextInputEditText>(R.id.registerLastNameET).text.toString()
        val userName = requireView().findViewById<TextInputEditText>(R.id.registerUserNameET).text.toString()
        // This local shadows the property, so it is copied to this.email on the next line for use
        // by the success observer.
        val email = requireView().findViewById<TextInputEditText>(R.id.registerEmailET).text.toString()
        this.email = email
        val password = requireView().findViewById<TextInputEditText>(R.id.registerPasswordET).text.toString()
        val mobileNumber = requireView().findViewById<TextInputEditText>(R.id.registerMobileNumberET).text.toString()
        val countryCodePicker = requireView().findViewById(R.id.registerCcPicker) as CountryCodePicker
        // The code comes from the picker's selection and is sent separately from the number the
        // user typed.
        val countryCode = countryCodePicker.getSelectedCountryCode()
        // mobileNumber.toLong() throws NumberFormatException for text that isn't a valid Long,
        // such as an empty string or more than 19 digits. This point is reached only when the
        // mobile layout has no error.
        authViewModel.register(
            RegisterModel(
                firstName,
                lastName,
                userName,
                password,
                email,
                countryCode,
                mobileNumber.toLong()
            )
        )
    }

    /**
     * Same pattern as the login screen: INVISIBLE keeps the button's space while the progress bar
     * shows, and GONE hides the progress bar when done.
     */
    private fun showLoadingState(visibility: Boolean) {
        if (visibility) {
            requireView().findViewById<AppCompatButton>(R.id.registerSignUp).visibility = View.INVISIBLE
            requireView().findViewById<ProgressBar>(R.id.registerProgress).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ProgressBar>(R.id.registerProgress).visibility = View.GONE
            requireView().findViewById<AppCompatButton>(R.id.registerSignUp).visibility = View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Assigned before onViewCreated, where the registerState observer and the click listener
        // depend on it.
        authViewModel =
            ViewModelProvider(this@RegisterFragment)[AuthViewModel::class.java]
        return inflater.inflate(R.layout.fragment_register, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<AppCompatButton>(R.id.registerSignUp).setOnClickListener {
            attemptRegistration()
        }
        // Bound to viewLifecycleOwner, so each new view gets a fresh observer that receives the
        // latest state on registration.
        authViewModel.registerState.observe(viewLifecycleOwner) { result ->
            when (result.status) {
                Status.SUCCESS -> {
                    // The returned data, when present, is the snackbar text; otherwise
                    // SUCCESS_ACCOUNT_CREATED is used. The loading state is left as it is because
                    // the screen navigates away.
                    showSnackbar(result.data ?: this.resources.getString(R.string.SUCCESS_ACCOUNT_CREATED))
                    // The email comes from the property set at submit time; "NA" is sent if it is
                    // null, for example after the fragment was recreated.
                    findNavController().navigate(
                        RegisterFragmentDirections.actionToActivationFragment(email?:"NA")
                    )
                    // Reset after navigating so a recreated view doesn't show the snackbar or
                    // navigate a second time.
                    authViewModel.resetRegisterState()
                }
                Status.ERROR -> {
                    // Errors restore the sign-up button, and every error code goes to the base
                    // class showError.
                    showLoadingState(false)
                    showError(result.code, result.message)
                }
                Status.LOADING -> {
                    showLoadingState(true)
                }
                else -> {}
            }
        }
    }
}
