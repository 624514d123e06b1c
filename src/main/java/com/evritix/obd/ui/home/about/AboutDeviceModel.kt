/*
 * Holds a device's IMEI and model id for Moshi, defaulting the id to CF130 when absent.
 */
package com.evritix.obd.ui.home.about

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
data class AboutDeviceModel(@Json(name = "imei") val imei: String?, @Json(name = "deviceId") val deviceId: String = "CF130")
