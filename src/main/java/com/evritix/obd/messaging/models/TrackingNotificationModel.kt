/*
 * Carries one live-tracking update: body, date, tracker imei, name and an optional list of points.
 * It is a Serializable Intent payload with a Moshi name for each field.
 */
package com.evritix.obd.messaging.models

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
@Keep
data class TrackingNotificationModel(
    @Json(name = "body")
    val body: String?,
    @Json(name = "date")
    val date: String?,
    @Json(name = "gps")
    val gps: List<Gps>?,
    @Json(name = "imei")
    val imei: String?,
    @Json(name = "name")
    val name: String?
) : Serializable {
    /**
     * Unlike the outer fields, both coordinates are non-null Doubles, so a point missing either
     * value fails to parse.
     */
    @JsonClass(generateAdapter = true)
    @Keep
    data class Gps(
        @Json(name = "latitude")
        val latitude: Double,
        @Json(name = "longitude")
        val longitude: Double
    )
}
