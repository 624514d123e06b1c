package com.evritix.obd.ui.auth.models

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Sign-in request: the user name (or e-mail) and the password as typed.
 */
@Keep
@JsonClass(generateAdapter = true)
data class LoginModel(
        @Json(name = "username") val username: String,
        @Json(name = "password") val password: String
)
