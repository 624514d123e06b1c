/*
 * Holds the paged list of geofences decoded from JSON, each entry with its own nested location,
 * and the adapter classes in this package fill these types using the key names given in each
 * @Json. Every property is nullable, so a missing key yields null rather than an error.
 */
package com.evritix.obd.ui.home.geofence

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
@Keep
data class GeoFenceResponseModel(
    @Json(name = "docs")
    val docs: List<Doc>?,
    @Json(name = "limit")
    val limit: Int?,
    @Json(name = "page")
    val page: Int?,
    @Json(name = "pages")
    val pages: Int?,
    @Json(name = "total")
    val total: Int?
) {
    /**
     * Doc is Serializable, so Location must be too. radius is the only var, and changing it also
     * changes this Doc's equals and hashCode.
     */
    @JsonClass(generateAdapter = true)
    @Keep
    data class Doc(
        @Json(name = "createdAt")
        val createdAt: String?,
        @Json(name = "geofenceType")
        val geofenceType: String?,
        @Json(name = "_id")
        val id: String?,
        @Json(name = "isDeleted")
        val isDeleted: Boolean?,
        @Json(name = "latitude")
        val latitude: Double?,
        @Json(name = "location")
        val location: Location?,
        @Json(name = "longitude")
        val longitude: Double?,
        @Json(name = "name")
        val name: String?,
        @Json(name = "owner")
        val owner: String?,
        @Json(name = "radius")
        var radius: Double?,
        @Json(name = "updatedAt")
        val updatedAt: String?
    ) : Serializable {
        @JsonClass(generateAdapter = true)
        @Keep
        data class Location(
            @Json(name = "coordinates")
            val coordinates: List<Double>?
        ) : Serializable
    }
}
