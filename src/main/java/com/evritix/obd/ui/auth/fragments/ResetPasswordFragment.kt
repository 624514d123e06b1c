/*
 * Lets a user finish a password reset for the email passed in through navigation arguments: they
 * enter an OTP and a new password twice, and may ask for the code to be sent again. Each action
 * goes to a fragment-scoped AuthViewModel, and two LiveData observers turn its LOADING, SUCCESS,
 * ERROR and STABLE states into a spinner, errors, a toast or navigation back. A 60-second
 * CountDownTimer keeps the resend button disabled; it starts when the view is created and restarts
 * after each successful resend, with timerState recording whether it runs.
 */
package com.evritix.obd.ui.auth.fragments

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.evritix.obd.R
import com.evritix.obd.network.error.ResponseModel
import com.evritix.obd.ui.auth.models.ForgotPasswordModel
import com.evritix.obd.ui.auth.models.ResetPasswordModel
import com.evritix.obd.ui.auth.viewmodel.AuthViewModel
import com.evritix.obd.ui.base.DataLoader
import com.evritix.obd.view.ext.validateOtp
import com.evritix.obd.view.ext.validatePassword
import com.evritix.obd.util.recording.DateUtils
import com.evritix.obd.util.recording.RecordingState
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class ResetPasswordFragment : BaseAuthFragment() {

    private lateinit var authViewModel: AuthViewModel
    /**
     * Read lazily from the fragment arguments; its email is sent with both the reset and the
     * resend requests.
     */
    private val navArgs by navArgs<ResetPasswordFragmentArgs>()
    /**
     * Kept so that onDestroy and the toggle can cancel it; timerState is the only flag
     * toggleResendTimer checks when choosing between starting and stopping.
     */
    private var countDownTimer: CountDownTimer? = null
    private var timerState = RecordingState.STOPPED
    /**
     * Each of these getters looks the view up again on every access through requireView, so using
     * them before onCreateView returns or after the view is destroyed throws
     * IllegalStateException.
     */
    private val resetOtpTIL get() = requireView().findViewById<TextInputLayout>(R.id.resetOtpTIL)
    private val resetOtpET get() = requireView().findViewById<TextInputEditText>(R.id.resetOtpET)
    private val resetPasswordTIL get() = requireView().findViewById<TextInputLayout>(R.id.resetPasswordTIL)
    private val resetPasswordET get() = requireView().findViewById<TextInputEditText>(R.id.resetPasswordET)
    private val resetConPasswordTIL get() = requireView().findViewById<TextInputLayout>(R.id.resetConPasswordTIL)
    private val resetSubmit get() = requireView().findViewById<AppCompatButton>(R.id.resetSubmit)
    private val resetResend get() = requireView().findViewById<AppCompatButton>(R.id.resetResend)
    private val resetProgress get() = requireView().findViewById<ProgressBar>(R.id.resetProgress)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Scoped to this fragment instance, so the resend and reset states observed below belong
        // to this screen alone.
        authViewModel = ViewModelProvider(this).get(AuthViewModel::class.java)
        return inflater.inflate(R.layout.fragment_reset_password, container, false)
    }

    /**
     * Swaps the two buttons for the progress bar while a request runs; INVISIBLE keeps the
     * buttons' layout space, while GONE removes the bar's space once loading ends.
     */
    private fun setLoading(visibility: Boolean) {
        if (visibility) {
            resetSubmit.visibility = View.INVISIBLE
            resetResend.visibility = View.INVISIBLE
            resetProgress.visibility = View.VISIBLE
        } else {
            resetProgress.visibility = View.GONE
            resetSubmit.visibility = View.VISIBLE
            resetResend.visibility = View.VISIBLE
        }
    }

    // Starts the resend countdown, or stops it and disables resending if it is already running.
    private fun toggleResendTimer() {
        if (timerState == RecordingState.STOPPED) {
            // Ticks once a second for 60 seconds; for example, a tick with 42000 ms left passes
            // 42000 to DateUtils.formatDuration for the label. timerState becomes STARTED only
            // when the first tick is delivered, not at start().
            countDownTimer = object : CountDownTimer(60000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    timerState = RecordingState.STARTED
                    resetResend.text = DateUtils.formatDuration(millisUntilFinished)
                    resetResend.isEnabled = false
                }
                // Restores the label and re-enables resending, so the next successful resend can
                // start a new countdown.
                override fun onFinish() {
                    resetResend.text = resources.getString(R.string.resend)
                    timerState = RecordingState.STOPPED
                    resetResend.isEnabled = true
                }
            }.start()
        } else {
            // cancel() does not run onFinish, so the label keeps its last countdown text.
            timerState = RecordingState.STOPPED
            resetResend.isEnabled = false
            countDownTimer?.cancel()
        }
    }

    private fun submitReset() {
        hideKeyboard()
        resetConPasswordTIL.error = null
        resetOtpTIL.validateOtp()
        resetPasswordTIL.validatePassword()
        // The validators run before this check; a mismatch such as "secret1" against "secret2"
        // puts the error on the password layout and sends nothing.
        if (resetPasswordET.text.toString() != resetConPasswordTIL.editText?.text.toString()) {
            resetPasswordTIL.error =
                resetConPasswordTIL.context.resources.getString(R.string.ERROR_PASSWORD_MATCH)
        } else {
            // The request goes out only when, after validation, neither the OTP layout nor the
            // password layout shows an error.
            if (resetOtpTIL.error == null && resetPasswordTIL.error == null) {
                authViewModel.resetPassword(
                    ResetPasswordModel(
                        navArgs.email,
                        resetPasswordET.text.toString(),
                        resetOtpET.text.toString()
                    )
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops further onTick and onFinish calls, which would reach the view
        // through requireView.
        countDownTimer?.cancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        resetSubmit.setOnClickListener { submitReset() }
        // Sends a fresh forgot-password request for the same email; the countdown restarts only
        // when that request reports SUCCESS.
        resetResend.setOnClickListener {
            authViewModel.forgotPassword(
                ForgotPasswordModel(
                    navArgs.email
                )
            )
        }

        // Starts the first countdown as the screen opens, so resending is blocked for the first 60
        // seconds.
        toggleResendTimer()

        authViewModel.forgotPasswordState.observe(viewLifecycleOwner, object: Observer<DataLoader<ResponseModel<*>?>>{
            override fun onChanged(state: DataLoader<ResponseModel<*>?>?) {
                // state!! throws if null is posted; each branch maps one status onto the UI.
                when(state!!.status){
                    DataLoader.Status.SUCCESS -> {
                        setLoading(false)
                        // Restarts the countdown for the new code; the resend button is clickable
                        // only after the previous countdown has finished and set timerState back
                        // to STOPPED.
                        toggleResendTimer()
                        authViewModel.resetForgotPasswordState()
                    }
                    DataLoader.Status.ERROR -> {
                        setLoading(false)
                        showError(state.code, state.message)
                    }
                    DataLoader.Status.LOADING -> { setLoading(true) }
                    DataLoader.Status.STABLE -> { setLoading(false) }
                }
            }

        })

        authViewModel.resetPasswordState.observe(viewLifecycleOwner, object: Observer<DataLoader<ResponseModel<*>?>>{
            override fun onChanged(state: DataLoader<ResponseModel<*>?>?) {
                when(state!!.status){
                    DataLoader.Status.SUCCESS -> {
                        // Loading is not cleared here because the screen is popped straight after
                        // the toast.
                        showToast(resources.getString(R.string.SUCCESS_RESET))
                        findNavController().navigateUp()
                    }
                    DataLoader.Status.ERROR -> {
                        setLoading(false)
                        showError(state.code, state.message)
                    }
                    DataLoader.Status.LOADING -> { setLoading(true) }
                    DataLoader.Status.STABLE -> { setLoading(false) }
                }
            }

        })

    }
}
