/*
 * Request body for changing a geofence, holding only a nullable radius under the key radius.
 */
package com.evritix.obd.ui.home.geofence

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
data class UpdateGeofenceModel(
    @Json(name = "radius")
    val radius: Double?
)
