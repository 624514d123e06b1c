/*
 * Holds the email, new password and otp for a password reset as three non-null strings that Moshi
 * maps by their @Json keys.
 */
package com.evritix.obd.ui.auth.models

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class ResetPasswordModel (
        @Json(name = "email")       val email: String,
        @Json(name = "newPassword") val newPassword: String,
        @Json(name = "otp")         val otp: String
)
