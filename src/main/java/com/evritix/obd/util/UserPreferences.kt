/*
 * Stores and reads the signed-in user's data in the app's default shared preferences, and each
 * getter reads a single key. A login response is written through saveUserData, which also sets the
 * token on SessionStore. saveUserProfile updates only the editable profile fields. The FCM token
 * has its own key plus an fcm_updated flag. saveFcmToken resets that flag to false and
 * setFcmUpdated sets it. clearPreferences wipes everything except the tutorial flag and the FCM
 * token.
 */
package com.evritix.obd.util

import android.content.Context
import androidx.preference.PreferenceManager
import com.evritix.obd.session.SessionStore
import com.evritix.obd.ui.auth.models.LoginResponseModel

object UserPreferences {

    /**
     * Writes use apply(). A null phone number is stored as 0, and a null string passed to
     * putString removes that key.
     */
    private fun saveUserData(
        context: Context,
        token: String?,
        profilePic: String?,
        userName: String?,
        firstName: String?,
        lastName: String?,
        email: String?,
        userId: String?,
        countryCode: String?,
        phoneNumber: Long?
    ) {
        SessionStore.INSTANCE.setAccessToken(token)
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putString("token", token)
            .putString("firstName", firstName)
            .putString("lastName", lastName)
            .putString("userName", userName)
            .putString("email", email)
            .putString("profile_pic", profilePic)
            .putString("userID", userId)
            .putString("country_code", countryCode)
            .putLong("phone_number", phoneNumber ?: 0)
            .apply()
    }

    fun getCountryCode(context: Context) =
        PreferenceManager.getDefaultSharedPreferences(context).getString("country_code", null)

    fun getEmail(context: Context) =
        PreferenceManager.getDefaultSharedPreferences(context).getString("email", null)

    fun getFcmToken(context: Context) =
        PreferenceManager.getDefaultSharedPreferences(context).getString("fcm", null)

    fun isFcmUpdated(context: Context) =
        PreferenceManager.getDefaultSharedPreferences(context).getBoolean("fcm_updated", false)

    fun getFirstName(context: Context) =
        PreferenceManager.getDefaultSharedPreferences(context).getString("firstName", null)

    fun getLastName(context: Context) =
        PreferenceManager.getDefaultSharedPreferences(context).getString("lastName", null)

    /**
     * Never returns null despite the nullable type. A missing number and one saved as null both
     * read back as 0.
     */
    fun getPhoneNumber(context: Context): Long? =
        PreferenceManager.getDefaultSharedPreferences(context).getLong("phone_number", 0)

    fun getProfilePic(context: Context) =
        PreferenceManager.getDefaultSharedPreferences(context).getString("profile_pic", null)

    fun getToken(context: Context) =
        PreferenceManager.getDefaultSharedPreferences(context).getString("token", null)

    fun isTutorialDevice(context: Context) =
        PreferenceManager.getDefaultSharedPreferences(context).getBoolean("tutorial_device", false)

    fun getUserId(context: Context) =
        PreferenceManager.getDefaultSharedPreferences(context).getString("userID", null)

    fun getUserName(context: Context) =
        PreferenceManager.getDefaultSharedPreferences(context).getString("userName", null)

    fun clearPreferences(context: Context) {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        // The values to keep are read before the clear wipes them.
        val tutorialDevice = isTutorialDevice(context)
        val fcmToken = getFcmToken(context)
        sharedPreferences.edit()
            .clear()
            .apply()
        // The kept values are written back in a second editor after the clear. fcm_updated is not
        // restored, so afterwards it reads false.
        sharedPreferences.edit()
            .putBoolean("tutorial_device", tutorialDevice)
            .putString("fcm", fcmToken)
            .apply()
    }

    /**
     * Saving a token marks it as not updated. It stays pending until setFcmUpdated(context, true)
     * is called.
     */
    fun saveFcmToken(context: Context, fcmToken: String?) {
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putString("fcm", fcmToken)
            .putBoolean("fcm_updated", false)
            .apply()
    }

    fun setFcmUpdated(context: Context, isUpdated: Boolean) {
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putBoolean("fcm_updated", isUpdated)
            .apply()
    }

    /**
     * The profile picture is always passed as null, so a login removes any stored profile_pic. A
     * null authData removes every user field, including the token, and stores a phone number of 0.
     */
    fun saveLoginResponse(context: Context, authData: LoginResponseModel?) {
        saveUserData(
            context,
            authData?.token,
            null,
            authData?.user?.username,
            authData?.user?.firstName,
            authData?.user?.lastName,
            authData?.user?.email,
            authData?.user?.id,
            authData?.user?.countryCode,
            authData?.user?.phoneNumber
        )
    }

    fun setTutorialDevice(context: Context, isDevice: Boolean) {
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putBoolean("tutorial_device", isDevice)
            .apply()
    }

    /**
     * Leaves the token, email, user name, ID and picture untouched. A null phone number is stored
     * as 0.
     */
    fun saveUserProfile(context: Context, firstName: String?, lastname: String?, code: String?, phoneNumber: Long?) {
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putString("firstName", firstName)
            .putString("lastName", lastname)
            .putString("country_code", code)
            .putLong("phone_number", phoneNumber ?: 0)
            .apply()
    }

}
