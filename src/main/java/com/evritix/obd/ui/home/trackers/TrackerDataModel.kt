/*
 * Holds one tracker list row, with its view type, optional background and optional tracker data,
 * in a form Moshi can read and write.
 */
package com.evritix.obd.ui.home.trackers

import androidx.annotation.Keep
import com.evritix.obd.ui.home.models.TrackersResponseModel
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
data class TrackerDataModel(
    @Json(name = "viewType")
    val viewType: Int,
    @Json(name = "trackerBackground")
    val trackerBackground: Int?,
    @Json(name = "data")
    val data: TrackersResponseModel.Data?
)
