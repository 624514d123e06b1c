/*
 * Holds one diagnostics reading as decoded from JSON, with each property bound to its JSON key,
 * including the spaced key "VIN Number"; every field is nullable, so absent keys decode as null.
 */
package com.evritix.obd.ui.home.diagnostics

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * JsonClass with generateAdapter makes Moshi use DiagnosticsResponseModelJsonAdapter for this
 * type; Keep stops shrinking from removing or renaming the class.
 */
@JsonClass(generateAdapter = true)
@Keep
data class DiagnosticsResponseModel(
    @Json(name = "DateTime") val dateTime: String?,
    @Json(name = "DiagTroubleCode") val diagTroubleCode: String?,
    @Json(name = "EngineTemp") val engineTemp: Int?,
    @Json(name = "FuelLevel") val fuelLevel: Int?,
    @Json(name = "MILStatus") val mILStatus: Int?,
    @Json(name = "RPM") val rPM: Int?,
    @Json(name = "Speed") val speed: Int?,
    @Json(name = "Supported") val supported: String?,
    @Json(name = "VIN Number") val vINNumber: String?
)
