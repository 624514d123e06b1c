/*
 * Holds a device record whose fields are all nullable Strings, including numeric-looking ones such
 * as overspeedLimit and productDate. Each field is mapped to the JSON name given in its @Json
 * annotation, and some of those names are mixed-case, such as "CarSeatAlert". The class is
 * Serializable so it can travel in a navigation Bundle, and its fields are vars, so one instance
 * can be changed after it is built.
 */
package com.evritix.obd.ui.add.models

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@Keep
@JsonClass(generateAdapter = true)
data class AddDeviceModel(
    @Json(name = "imei")
    var imei: String?,
    @Json(name = "CarSeatAlert")
    var carSeatAlert: String?,
    @Json(name = "color")
    var color: String?,
    @Json(name = "driverName")
    var driverName: String?,
    @Json(name = "GeofenceAlert")
    var geofenceAlert: String?,
    @Json(name = "licPlate")
    var licPlate: String?,
    @Json(name = "maker")
    var maker: String?,
    @Json(name = "model")
    var model: String?,
    @Json(name = "name")
    var name: String?,
    @Json(name = "OverIAQAlert")
    var overIAQAlert: String?,
    @Json(name = "OverspeedAlert")
    var overspeedAlert: String?,
    @Json(name = "OverspeedLimit")
    var overspeedLimit: String?,
    @Json(name = "productDate")
    var productDate: String?,
    @Json(name = "type")
    var type: String?,
    @Json(name = "UsageLimitAlert")
    var usageLimitAlert: String?,
    @Json(name = "username")
    var username: String?,
    @Json(name = "wifiName")
    var wifiName: String?,
    @Json(name = "wifiPower")
    var wifiPower: String?,
    @Json(name = "wifiPwd")
    var wifiPwd: String?
) : Serializable
