/*
 * Describes the JSON body for a device's firmware record: device id, record id and a numeric
 * version, plus a nested Payload. Every field is nullable, so a missing key decodes as null.
 */
package com.evritix.obd.ui.home.about

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class AboutDeviceResponseModel(
    @Json(name = "deviceId")
    val deviceId: String?,
    @Json(name = "_id")
    val id: String?,
    @Json(name = "payload")
    val payload: Payload?,
    @Json(name = "version")
    val version: Int?
) {
    @Keep
    @JsonClass(generateAdapter = true)
    data class Payload(
        @Json(name = "Available")
        val available: Int?,
        @Json(name = "FirmwareHash")
        val firmwareHash: String?,
        @Json(name = "FirmwareSize")
        val firmwareSize: Int?,
        @Json(name = "FirmwareURL")
        val firmwareURL: String?,
        @Json(name = "Version")
        val version: String?
    )
}
