/*
 * Request body for a password change, made of two nullable strings that are written under the JSON
 * keys oldpassword and newpassword.
 */
package com.evritix.obd.ui.home.profile.models

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
data class ChangePasswordModel(
@Json(name = "oldpassword")val oldpassword: String?,
@Json(name = "newpassword")val newpassword: String?,
)
