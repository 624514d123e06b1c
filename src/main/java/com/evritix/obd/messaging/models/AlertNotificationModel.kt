/*
 * Holds one alert's title, message and imei, all nullable. It is Serializable so it can travel as
 * an Intent extra, and Moshi maps it to JSON.
 */
package com.evritix.obd.messaging.models

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
@Keep
data class AlertNotificationModel(
    @Json(name = "title")
    val title: String?,
    @Json(name = "message")
    val message: String?,
    @Json(name = "imei")
    val imei: String?
) : Serializable
