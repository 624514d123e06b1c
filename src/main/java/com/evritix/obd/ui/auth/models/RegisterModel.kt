/*
 * Carries sign-up details in the shape the registration JSON uses, with the lowercase key
 * "verifymethod" for verifyMethod. Every field may be null except phoneNumber, and verifyMethod is
 * 2 unless it is given.
 */
package com.evritix.obd.ui.auth.models

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class RegisterModel(
        @Json(name = "firstName")
        val firstName: String?,
        @Json(name = "lastName")
        val lastName: String?,
        @Json(name = "username")
        val username: String?,
        @Json(name = "password")
        val password: String?,
        @Json(name = "email")
        val email: String?,
        @Json(name = "countryCode")
        val countryCode: String?,
        @Json(name = "phoneNumber")
        val phoneNumber: Long,
        @Json(name = "verifymethod")
        val verifyMethod:Int = 2
)
