/*
 * Holds a device IMEI and a start and end date as plain strings, mapped by Moshi to JSON keys of
 * the same names.
 */
package com.evritix.obd.ui.home.history

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@Keep
@JsonClass(generateAdapter = true)
data class HistoryModel(
    @Json(name = "imei")
    var imei: String,
    @Json(name = "startDate")
    var startDate: String,
    @Json(name = "endDate")
    var endDate: String
): Serializable
