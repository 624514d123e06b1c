/*
 * Describes a JSON envelope with nullable code and message and a generic data payload, whose Moshi
 * adapter is generated from the JsonClass annotation.
 */
package com.evritix.obd.network.error

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class ResponseModel<T>(
    @Json(name = "code")
    val code: Int?,
    @Json(name = "message")
    val message: String?,
    @Json(name = "data")
    val data: T
)
