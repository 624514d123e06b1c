/*
 * Holds a name and a parameters string, read from and written to the JSON keys "Name" and
 * "Parameters".
 */
package com.evritix.obd.ui.home.location.models

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class LiveTrackingModel(
    @Json(name = "Name") val name: String,
    @Json(name = "Parameters") val parameters: String
)
