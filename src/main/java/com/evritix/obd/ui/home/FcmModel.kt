/*
 * Holds one optional token, read and written as JSON by FcmModelJsonAdapter.
 */
package com.evritix.obd.ui.home

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
data class FcmModel(@Json(name = "token")
               val token: String?) {
}
