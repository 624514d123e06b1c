/*
 * Request body for ProfileViewModel.updateProfile: three optional text fields and a required,
 * non-null numeric phone number.
 */
package com.evritix.obd.ui.home.profile.models

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
data class ProfileModel(
    @Json(name = "firstName")
    val firstName: String?,
    @Json(name = "lastName")
    val lastName: String?,
    @Json(name = "countryCode")
    val countryCode: String?,
    @Json(name = "phoneNumber")
    val phoneNumber: Long
)
