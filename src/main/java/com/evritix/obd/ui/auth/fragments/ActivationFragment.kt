/*
 * Lets a user activate an account by entering a one-time code sent to the email passed in as a
 * navigation argument, with a resend button held behind a one-minute cooldown. Submitting
 * validates the code and calls the view model's activate, while resending calls its forgotPassword
 * with the same email. Two observers on the view model turn LOADING, ERROR and SUCCESS into
 * spinner, snackbar and navigation changes, and a successful resend restarts the cooldown. The
 * timer and timerState are shared by toggleResendTimer, its callbacks and onDestroy.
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
import com.evritix.obd.ui.auth.models.ActivateModel
import com.evritix.obd.ui.auth.models.ForgotPasswordModel
import com.evritix.obd.ui.auth.viewmodel.AuthViewModel
import com.evritix.obd.ui.base.DataLoader.Status
import com.evritix.obd.view.ext.validateOtp
import com.evritix.obd.util.recording.DateUtils
import com.evritix.obd.util.recording.RecordingState
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class ActivationFragment : BaseAuthFragment() {

    private val args: ActivationFragmentArgs by navArgs()

    /**
     * Placeholder until onCreateView copies the navigation argument, and every request sends
     * whatever value it holds.
     */
    private var email = "NA"
    private var timer: CountDownTimer? = null
    /**
     * Becomes STARTED only in the first onTick, not at start(), and returns to STOPPED in onFinish
     * or the else branch of toggleResendTimer.
     */
    private var timerState = RecordingState.STOPPED
    private lateinit var authViewModel: AuthViewModel
    /**
     * Each getter calls requireView() on every read, so these views can only be used while the
     * fragment's view exists.
     */
    private val activateOtpTIL get() = requireView().findViewById<TextInputLayout>(R.id.activateOtpTIL)
    private val activateOtpET get() = requireView().findViewById<TextInputEditText>(R.id.activateOtpET)
    private val activateSubmit get() = requireView().findViewById<AppCompatButton>(R.id.activateSubmit)
    private val activateResend get() = requireView().findViewById<AppCompatButton>(R.id.activateResend)
    private val activateProgress get() = requireView().findViewById<ProgressBar>(R.id.activateProgress)

    private fun showLoading(visibility: Boolean) {
        if (visibility) {
            // Both buttons hide while loading, so a second submit or resend can't be clicked
            // mid-request, and INVISIBLE keeps their layout space.
            activateSubmit.visibility = View.INVISIBLE
            activateResend.visibility = View.INVISIBLE
            activateProgress.visibility = View.VISIBLE
        } else {
            activateProgress.visibility = View.GONE
            activateSubmit.visibility = View.VISIBLE
            activateResend.visibility = View.VISIBLE
        }
    }

    private fun submitOtp() {
        hideKeyboard()
        activateOtpTIL.validateOtp()
        // The validation result is read back from the layout's error, and a non-null error ends
        // here without sending a request.
        if (activateOtpTIL.error != null) return
        authViewModel.activate(ActivateModel(email, activateOtpET.text.toString()))
    }

    // Starts the one-minute resend cooldown, or stops it when it is already running.
    private fun toggleResendTimer() {
        if (timerState == RecordingState.STOPPED) {
            // 60000 ms with a 1000 ms interval gives about sixty ticks, and each one writes the
            // remaining time as the button's text.
            timer = object : CountDownTimer(60000L, 1000L) {
                override fun onFinish() {
                    activateResend.text = resources.getString(R.string.resend)
                    timerState = RecordingState.STOPPED
                    activateResend.isEnabled = true
                }

                override fun onTick(millisUntilFinished: Long) {
                    timerState = RecordingState.STARTED
                    activateResend.text = DateUtils.formatDuration(millisUntilFinished)
                    activateResend.isEnabled = false
                }
            }
            timer?.start()
        } else {
            timerState = RecordingState.STOPPED
            activateResend.isEnabled = false
            timer?.cancel()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        email = args.email
        // ViewModelProvider(this) scopes the view model to this fragment, so its state outlives
        // configuration changes but isn't shared with other screens.
        authViewModel = ViewModelProvider(this).get(AuthViewModel::class.java)
        return inflater.inflate(
            R.layout.fragment_activation, container, false
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops later onTick or onFinish calls, which would otherwise reach the view
        // through requireView().
        timer?.cancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starts the cooldown as soon as the view appears, so resend stays disabled for the first
        // minute.
        toggleResendTimer()
        activateSubmit.setOnClickListener { submitOtp() }
        activateResend.setOnClickListener { authViewModel.forgotPassword(ForgotPasswordModel(email)) }
        authViewModel.activateState.observe(viewLifecycleOwner, Observer {
            when (it.status) {
                Status.SUCCESS -> {
                    showSnackbar(
                        it.data ?: resources.getString(R.string.SUCCESS_ACCOUNT_ACTIVATED)
                    )
                    // Leaves the screen after success, so the loading state is not cleared here.
                    findNavController().popBackStack()
                }
                Status.ERROR -> {
                    showLoading(false)
                    showError(it.code, it.message)
                }
                Status.LOADING -> showLoading(true)
                else -> showLoading(false)
            }
        })

        authViewModel.forgotPasswordState.observe(viewLifecycleOwner, Observer {
            when (it.status) {
                Status.SUCCESS -> {
                    showLoading(false)
                    // Resend is re-enabled only by onFinish, which also sets STOPPED, so a resend
                    // success normally finds the timer stopped and this call starts a fresh
                    // cooldown.
                    toggleResendTimer()
                    // LiveData hands its latest value to each new observer, so a SUCCESS left in
                    // place would reach the observer again when the view is recreated.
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
}
