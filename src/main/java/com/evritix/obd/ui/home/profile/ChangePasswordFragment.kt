/*
 * Lets the user change their password by checking the old and new password fields, requiring the
 * new one to be typed twice, and only then asking ProfileViewModel to save a ChangePasswordModel
 * of old and new password. The view model's status LiveData drives the screen: while loading, a
 * progress bar replaces the save button, an error brings the button back and shows the message,
 * and success shows a toast and navigates back. The view model must be set in onCreateView before
 * onViewCreated subscribes to it.
 */
package com.evritix.obd.ui.home.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.evritix.obd.R
import com.evritix.obd.ui.base.DataLoader
import com.evritix.obd.ui.home.BaseTrackerFragment
import com.evritix.obd.ui.home.profile.models.ChangePasswordModel
import com.evritix.obd.view.ext.hide
import com.evritix.obd.view.ext.invisible
import com.evritix.obd.view.ext.validatePassword
import com.evritix.obd.view.ext.show
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * Change password; the new password has to be entered twice. Shows a loader while saving.
 */
class ChangePasswordFragment : BaseTrackerFragment() {

    /**
     * Scoped to this fragment through ViewModelProvider(this), so it is a separate instance from
     * the profile screen's view model. It is assigned in onCreateView and read from onViewCreated
     * onward.
     */
    private lateinit var userViewModel: ProfileViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
      inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?
    ): View? {
        userViewModel = ViewModelProvider(this).get(ProfileViewModel::class.java)
        return inflater.inflate(R.layout.fragment_change_password, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showToolbarTitle(resources.getString(R.string.change_password))
        // Observed with viewLifecycleOwner so updates stop when the view is destroyed. The
        // observer assumes every emitted value is non-null.
        userViewModel.getStatusResult().observe(viewLifecycleOwner, object : Observer<DataLoader<String>> {
            override fun onChanged(result: DataLoader<String>?) {
                when (result!!.status) {
                    // The progress bar is left showing because the screen closes right after the
                    // toast.
                    DataLoader.Status.SUCCESS -> {
                        showToast(result.message ?: resources.getString(R.string.SUCCESS_UPDATE))
                        findNavController().navigateUp()
                    }
                    DataLoader.Status.ERROR -> {
                        toggleSaveProgress(false)
                        showErrorMessage(
                            result.code,
                            result.message
                        )
                    }
                    DataLoader.Status.LOADING -> toggleSaveProgress(true)
                    else -> toggleSaveProgress(false)
                }
            }
        })

        requireView().findViewById<AppCompatButton>(R.id.passwordSave).setOnClickListener {
            submitPasswordChange()
        }

    }


    /**
     * Shows only one of the save button and the progress bar at a time, so the button is out of
     * view while a save runs.
     */
    private fun toggleSaveProgress(show: Boolean) {
        if (show) {
            requireView().findViewById<AppCompatButton>(R.id.passwordSave)
                .invisible()
            requireView().findViewById<ProgressBar>(R.id.passwordProgress).show()
        } else {
            requireView().findViewById<ProgressBar>(R.id.passwordProgress).hide()
            requireView().findViewById<AppCompatButton>(R.id.passwordSave)
                .show()
        }
    }


    private fun submitPasswordChange() {
        hideKeyboard()
        // Clears any mismatch message left by a previous attempt before this attempt is checked.
        requireView().findViewById<TextInputLayout>(R.id.newConfirmPasswordTil).error =
            null

        // These calls affect submission only through the error each leaves on its layout, which
        // the check further down reads back.
        requireView().findViewById<TextInputLayout>(R.id.oldPasswordTil)
            .validatePassword()
        requireView().findViewById<TextInputLayout>(R.id.newPasswordTil)
            .validatePassword()

        val password =
            requireView().findViewById<TextInputEditText>(R.id.newPasswordEt).text.toString()
        val confirmPassword =
            requireView().findViewById<TextInputEditText>(R.id.newConfirmPasswordEt).text.toString()

        // A mismatch stops the submit even when both validations passed. For example, "abc123" and
        // "abc124" never reach the view model.
        if (password != confirmPassword) {
            requireView().findViewById<TextInputLayout>(R.id.newConfirmPasswordTil).error =
                resources.getString(R.string.ERROR_PASSWORD_MATCH)
            return
        }

        // A null error on both layouts is the only sign that validation passed. The confirm field
        // is not validated separately because it must equal the new password.
        if (requireView().findViewById<TextInputLayout>(R.id.oldPasswordTil).error == null
            && requireView().findViewById<TextInputLayout>(R.id.newPasswordTil).error == null
        ) {
            val oldPassword =
                requireView().findViewById<TextInputEditText>(R.id.oldPasswordEt).text.toString()


            userViewModel.changePassword(
                ChangePasswordModel(
                    oldPassword,
                    password
                )
            )

        }
    }

}
