/*
 * Geofence data with Moshi JSON names, Serializable so it can be passed through a navigation
 * action.
 */
package com.evritix.obd.ui.home.geofence

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
@Keep
data class GeoFenceModel(
    @Json(name = "name") var name: String?,
    @Json(name = "latitude") var latitude: Double,
    @Json(name = "longitude") var longitude: Double,
    @Json(name = "radius") var radius: Double = 1.0,
    @Json(name = "geofenceType") var geofenceType: String = "SAFE",
) : Serializable
