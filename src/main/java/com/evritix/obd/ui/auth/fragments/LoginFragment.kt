/*
 * Runs the login screen. A sign-in tap runs attemptLogin, which validates both fields and hands a
 * LoginModel to AuthViewModel.login. The fragment then reacts to loginState emissions observed in
 * onViewCreated, which either toggle the loading state, navigate to activation, start the next
 * activity or show errors. authViewModel is assigned in onCreateView, so it exists before
 * onViewCreated registers the observer and the click listeners that use it.
 */
package com.evritix.obd.ui.auth.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController

import com.evritix.obd.R
import com.evritix.obd.ui.auth.models.LoginModel
import com.evritix.obd.ui.auth.viewmodel.AuthViewModel
import com.evritix.obd.ui.base.DataLoader.Status
import com.evritix.obd.ui.home.HomeActivity
import com.evritix.obd.ui.intro.DeviceTutorialActivity
import com.evritix.obd.util.UserPreferences
import com.evritix.obd.view.ext.validateField
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class LoginFragment : BaseAuthFragment() {
    /**
     * Scoped to this fragment through ViewModelProvider(this), so it is not shared with the view
     * model RegisterFragment obtains.
     */
    private lateinit var authViewModel: AuthViewModel

    /**
     * Produces no return value. The only outcome is a login request, sent only when both layouts
     * report no error after validation.
     */
    private fun attemptLogin() {
        this.hideKeyboard()

        // Validate input fields
        requireView().findViewById<TextInputLayout>(R.id.loginUserNameTIL).let {
            // The result of validateField is read back only through this layout's error property
            // below.
            it.validateField()
        }

        requireView().findViewById<TextInputLayout>(R.id.loginPasswordTIL).let {
            it.validateField()
        }

        // Looked up again after validation so that the check reads the error state the validate
        // calls left behind.
        val inputLayoutUserName = requireView().findViewById<TextInputLayout>(R.id.loginUserNameTIL)
        val inputLayoutPassword = requireView().findViewById<TextInputLayout>(R.id.loginPasswordTIL)

        // Check error flag
        if (inputLayoutUserName.error == null &&
            inputLayoutPassword.error == null
        ) {
            // Sign in...
            val userName = requireView().findViewById<TextInputEditText>(R.id.loginUserNameET).text.toString()
            // Text is passed exactly as typed, with no trimming or other change here.
            val password = requireView().findViewById<TextInputEditText>(R.id.loginPasswordET).text.toString()
            authViewModel.login(LoginModel(userName, password))
        }
    }

    /**
     * Plain let (not ?.let) runs the block even for a null message, so null falls back to the
     * ERROR_PASSWORD string. The retry button moves focus to the password field.
     */
    private fun showErrorDialog(message: String?) {
        message.let {
            val builder = AlertDialog.Builder(requireView().findViewById<ConstraintLayout>(R.id.loginParent).context)
            builder.setMessage(message ?: this@LoginFragment.resources.getString(R.string.ERROR_PASSWORD))
                .setIcon(R.mipmap.ic_launcher)
                .setPositiveButton(
                    this@LoginFragment.resources.getString(R.string.retry)
                ) { _, _ ->
                    requireView().findViewById<TextInputEditText>(R.id.loginPasswordET).requestFocus()
                }
            builder.show()
        }
    }

    /**
     * When true, the button becomes INVISIBLE, keeping its layout space, and the progress bar
     * shows, so the button can't be tapped again while a request runs. When false, the progress
     * bar is GONE and the button is visible again.
     */
    private fun showLoadingState(visibility: Boolean) {
        if (visibility) {
            requireView().findViewById<AppCompatButton>(R.id.loginSignIn).visibility = View.INVISIBLE
            requireView().findViewById<ProgressBar>(R.id.loginProgress).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ProgressBar>(R.id.loginProgress).visibility = View.GONE
            requireView().findViewById<AppCompatButton>(R.id.loginSignIn).visibility = View.VISIBLE
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Done here, before onViewCreated, because the loginState observer registered there
        // dereferences this lateinit field.
        authViewModel =
            ViewModelProvider(this@LoginFragment)[AuthViewModel::class.java]
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<AppCompatTextView>(R.id.loginCreateAccount).setOnClickListener {
            findNavController().navigate(
                LoginFragmentDirections.actionToRegisterFragment()
            )
        }
        requireView().findViewById<AppCompatTextView>(R.id.loginForgotPassword).setOnClickListener {
            findNavController().navigate(
                LoginFragmentDirections.actionToForgotPasswordFragment()
            )
        }
        requireView().findViewById<AppCompatButton>(R.id.loginSignIn).setOnClickListener {
            attemptLogin()
        }
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed and
        // registers it again on each new view. A new observer receives the latest value, which is
        // why handled results are reset.
        authViewModel.loginState.observe(viewLifecycleOwner) { result ->
            when (result.status) {
                Status.SUCCESS -> {
                    // Code 606 is a success that leads to the activation screen instead of the
                    // app; the username typed here is passed along as the navigation argument.
                    if (result.code == 606) {
                        showLoadingState(false)
                        val userName =
                            requireView().findViewById<TextInputEditText>(R.id.loginUserNameET).text.toString()
                        findNavController().navigate(
                            LoginFragmentDirections.actionToActivationFragment(userName)
                        )
                        // Clearing the state after navigating keeps a recreated view's observer
                        // from replaying this result and navigating again.
                        authViewModel.resetLoginState()
                    } else {
                        // The login response is stored before the next activity starts.
                        UserPreferences.saveLoginResponse(
                            requireView().findViewById<ConstraintLayout>(R.id.loginParent).context,
                            result.data
                        )
                        // If isTutorialDevice is false, DeviceTutorialActivity starts with
                        // intro_type set to "initial"; otherwise HomeActivity starts.
                        if (!UserPreferences.isTutorialDevice(requireContext())) {
                            val intent = Intent(
                                requireContext(),
                                DeviceTutorialActivity::class.java
                            )
                            intent.putExtra("intro_type", "initial")
                            startActivity(intent)
                        } else
                            startActivity(
                                Intent(
                                    requireContext(),
                                    HomeActivity::class.java
                                )
                            )

                        // Finishing the host activity keeps back navigation from returning to
                        // login; activity is null if the fragment is detached, and then nothing is
                        // finished.
                        activity?.finish()
                    }
                }
                Status.ERROR -> {
                    showLoadingState(false)
                    // Code 603 gets the retry dialog; every other error code goes to the base
                    // class showError.
                    if (result.code == 603)
                        showErrorDialog(result.message)
                    else
                        showError(result.code, result.message)
                }
                Status.LOADING -> {
                    showLoadingState(true)
                }
                else -> {
                    // Any other status just restores the sign-in button.
                    showLoadingState(false)
                }
            }
        }
    }
}
