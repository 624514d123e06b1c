/*
 * Describes a tracker-list response: a code, message and success flag wrapping a list of
 * per-vehicle Data records, which Moshi reads and writes through the two adapter classes below.
 * Every property at both levels is nullable, so a payload with any key missing still parses
 * instead of failing.
 */
package com.evritix.obd.ui.home.models

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class TrackersResponseModel(
    @Json(name = "code")
    val code: Int?,
    @Json(name = "data")
    val data: List<Data?>?,
    @Json(name = "message")
    val message: String?,
    @Json(name = "success")
    val success: Boolean?,
) {
    @JsonClass(generateAdapter = true)
    data class Data(
        @Json(name = "alertCount")
        val alertCount: Int?,
        @Json(name = "BatteryLevel")
        val batteryLevel: Int?,
        @Json(name = "CarSeatAlert")
        val carSeatAlert: String?,
        @Json(name = "color")
        val color: String?,
        @Json(name = "driverName")
        val driverName: String?,
        @Json(name = "FuelLevel")
            val fuelLevel: Int?,
        @Json(name = "GeofenceAlert")
        val geofenceAlert: String?,
        @Json(name = "IAQAlert")
        val iAQAlert: String?,
        @Json(name = "imei")
        val imei: String?,
        @Json(name = "img")
        val img: String?,
        @Json(name = "latitude")
            val latitude: Double?,
        @Json(name = "licPlate")
        val licPlate: String?,
        @Json(name = "longitude")
            val longitude: Double?,
        @Json(name = "maker")
        val maker: String?,
        @Json(name = "model")
        val model: String?,
        @Json(name = "name")
        val name: String?,
        @Json(name = "OverspeedAlert")
        val overspeedAlert: String?,
        @Json(name = "OverspeedLimit")
        val overspeedLimit: String?,
        @Json(name = "productDate")
        val productDate: String?,
        @Json(name = "stauts")
        val stauts: Int?,
        @Json(name = "type")
        val type: String?,
        @Json(name = "updateAt")
        var updateAt: String?,
        @Json(name = "UsageLimitAlert")
        val usageLimitAlert: String?,
        @Json(name = "VINNumber")
        val vINNumber: String?,
        @Json(name = "wifiName")
        var wifiName: String?,
        @Json(name = "wifiPower")
        val wifiPower: String?,
        @Json(name = "wifiPwd")
        var wifiPwd: String?
    )
}
