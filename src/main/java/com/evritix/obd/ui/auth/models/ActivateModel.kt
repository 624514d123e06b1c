package com.evritix.obd.ui.auth.models

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Account activation request: the registered e-mail and the one-time code sent to the user.
 */
@Keep
@JsonClass(generateAdapter = true)
data class ActivateModel(
        @Json(name = "email") val email: String,
        @Json(name = "otp")   val otp: String
)
