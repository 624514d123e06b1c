/*
 * Models an alert-list reply: a code, a message, a success flag and a list of Data entries, each
 * with a description, two type strings, coordinates and a reported date string. Every property is
 * nullable, so absent or null JSON keys give null instead of failing.
 */
package com.evritix.obd.ui.home.alerts

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
data class AlertResponseModel(
    @Json(name = "code")
    val code: Int?,
    @Json(name = "data")
    val data: List<Data>?,
    @Json(name = "message")
    val message: String?,
    @Json(name = "success")
    val success: Boolean?
) {
    @JsonClass(generateAdapter = true)
    @Keep
    data class Data(
        @Json(name = "alertDescription")
        val alertDescription: String?,
        @Json(name = "alertType")
        val alertType: String?,
        @Json(name = "latitude")
        val latitude: Double?,
        @Json(name = "longitude")
        val longitude: Double?,
        @Json(name = "reportedDate")
        val reportedDate: String?,
        @Json(name = "type")
        val type: String?
    )
}
