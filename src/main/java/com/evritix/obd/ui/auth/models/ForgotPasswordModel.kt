package com.evritix.obd.ui.auth.models

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Asks the server to send a one-time code to the e-mail.
 */
@Keep
@JsonClass(generateAdapter = true)
data class ForgotPasswordModel(
        @Json(name = "email") val email: String
)
