/*
 * Shows and edits the signed-in user's profile. When the view is created, it fills the form from
 * UserPreferences and asks ProfileViewModel to fetch the profile. Once the fetched profile has
 * been written back to preferences, it fills the form again. Saving validates the name and mobile
 * fields and sends a ProfileModel; when the view model reports success, the edited values are
 * stored in preferences and the screen closes. Both LiveData streams share one progress toggle
 * that swaps the save button for a spinner, and tapping the password field opens the
 * change-password screen.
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
import com.evritix.obd.ui.home.profile.models.ProfileModel
import com.evritix.obd.ui.home.profile.models.UserProfileResponseModel
import com.evritix.obd.util.UserPreferences
import com.evritix.obd.view.ext.hide
import com.evritix.obd.view.ext.invisible
import com.evritix.obd.view.ext.validateMobile
import com.evritix.obd.view.ext.validateName
import com.evritix.obd.view.ext.show
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.hbb20.CountryCodePicker

/**
 * Change profile fragment.
 */
class UserProfileFragment : BaseTrackerFragment() {

    /**
     * Fragment-scoped view model assigned in onCreateView; onViewCreated relies on it already
     * being set.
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
        return inflater.inflate(R.layout.fragment_user_profile, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showToolbarTitle(resources.getString(R.string.profile))


        // Tracks the result of updateProfile. The observer assumes every emitted value is
        // non-null.
        userViewModel.getStatusResult().observe(viewLifecycleOwner, object : Observer<DataLoader<String>> {
            override fun onChanged(result: DataLoader<String>?) {
                when (result!!.status) {
                    DataLoader.Status.SUCCESS -> {
                        showToast(result.message ?: resources.getString(R.string.SUCCESS_UPDATE))
                        // Reads the values from the form again at this moment rather than from the
                        // ProfileModel that was sent. The mobile text must parse as a Long, or
                        // toLong throws.
                        UserPreferences.saveUserProfile(
                            requireContext(),
                            requireView().findViewById<TextInputEditText>(R.id.profileFirstNameEt).text.toString(),
                            requireView().findViewById<TextInputEditText>(R.id.profileLastNameEt).text.toString(),
                            requireView().findViewById<CountryCodePicker>(R.id.profileCcPicker).selectedCountryCode,
                            requireView().findViewById<TextInputEditText>(R.id.profileMobileNumberET).text.toString().toLong()
                        )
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

        // Tracks the fetch started by loadProfile below. It shares the save button's progress
        // toggle, so the button stays hidden while the profile loads.
        userViewModel.getProfileResult().observe(
            viewLifecycleOwner,
            object : Observer<DataLoader<UserProfileResponseModel>> {
                override fun onChanged(result: DataLoader<UserProfileResponseModel>?) {
                    when (result!!.status) {
                        DataLoader.Status.SUCCESS -> {
                            // Preferences are updated first because populateFields reads only from
                            // them, never from the response.
                            toggleSaveProgress(false)
                            val data = result.data!!
                            UserPreferences.saveUserProfile(
                                requireContext(),
                                data.firstName,
                                data.lastName,
                                data.countryCode,
                                data.phoneNumber
                            )
                            populateFields()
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

        // The password is not edited in place: tapping its field opens the change-password screen,
        // whose own view model handles the save.
        requireView().findViewById<TextInputEditText>(R.id.profilePasswordEt)
            .setOnClickListener {
                findNavController().navigate(ProfileNavDirections.toChangePasswordAction())
            }

        requireView().findViewById<AppCompatButton>(R.id.profileSave)
            .setOnClickListener {
                submitProfile()
            }

        // Without a stored user id, the literal "NA" is sent as the id. Calling populateFields
        // right after shows the cached values while the fetch runs, and it runs again when the
        // fetch succeeds.
        userViewModel.loadProfile(UserPreferences.getUserId(requireContext()) ?: "NA")
        populateFields()
    }

    /**
     * Copies every cached profile value from UserPreferences into the form, including the username
     * and email, which submitProfile does not send.
     */
    private fun populateFields() {
        requireView().findViewById<TextInputEditText>(R.id.profileUserNameEt)
            .setText(UserPreferences.getUserName(requireContext()))
        requireView().findViewById<TextInputEditText>(R.id.profileFirstNameEt)
            .setText(UserPreferences.getFirstName(requireContext()))
        requireView().findViewById<TextInputEditText>(R.id.profileLastNameEt)
            .setText(UserPreferences.getLastName(requireContext()))
        requireView().findViewById<TextInputEditText>(R.id.profileMobileNumberET)
            .setText(UserPreferences.getPhoneNumber(requireContext()).toString())
        requireView().findViewById<TextInputEditText>(R.id.profileEmailEt)
            .setText(UserPreferences.getEmail(requireContext()))

        // A missing stored country code falls back to "0". A stored "91" becomes 91, and the
        // picker selects the country for that calling code. Non-numeric text would make toInt
        // throw.
        requireView().findViewById<CountryCodePicker>(R.id.profileCcPicker).setCountryForPhoneCode(
            (UserPreferences.getCountryCode(requireContext()) ?: "0").toInt()
        )
    }

    /**
     * Keeps only one of the save button and the spinner visible; both observers use it.
     */
    private fun toggleSaveProgress(show: Boolean) {
        if (show) {
            requireView().findViewById<AppCompatButton>(R.id.profileSave)
                .invisible()
            requireView().findViewById<ProgressBar>(R.id.profileProgress).show()
        } else {
            requireView().findViewById<ProgressBar>(R.id.profileProgress).hide()
            requireView().findViewById<AppCompatButton>(R.id.profileSave)
                .show()
        }
    }

    private fun submitProfile() {
        hideKeyboard()
        // The check below reads back each layout's error after these calls, so the calls control
        // whether the update is sent only through that error.
        requireView().findViewById<TextInputLayout>(R.id.profileFirstNameTil)
            .validateName()
        requireView().findViewById<TextInputLayout>(R.id.profileLastNameTil)
            .validateName()
        requireView().findViewById<TextInputLayout>(R.id.profileMobileNumberTIL)
            .validateMobile()

        if (requireView().findViewById<TextInputLayout>(R.id.profileFirstNameTil).error == null
            && requireView().findViewById<TextInputLayout>(R.id.profileLastNameTil).error == null
            && requireView().findViewById<TextInputLayout>(R.id.profileMobileNumberTIL).error == null
        ) {

            // The country code is taken from the picker's current selection as a string, while the
            // mobile number is sent as a Long parsed from the text.
            userViewModel.updateProfile(
                ProfileModel(
                    requireView().findViewById<TextInputEditText>(R.id.profileFirstNameEt).text.toString(),
                    requireView().findViewById<TextInputEditText>(R.id.profileLastNameEt).text.toString(),
                    requireView().findViewById<CountryCodePicker>(R.id.profileCcPicker).selectedCountryCode,
                    requireView().findViewById<TextInputEditText>(R.id.profileMobileNumberET).text.toString().toLong()
                )
            )
        }
    }

}
