package com.evritix.obd.ui.home.trackers

import androidx.annotation.Keep
import com.evritix.obd.ui.home.models.TrackersResponseModel
import f.c.a.e_2
import f.c.a.g_2

/**
 * viewType is the only required field; reading fails if it is missing or null.
 */
@g_2(generateAdapter = true)
@Keep
data class TrackerDataModel(
    @e_2(name = "viewType")
    val viewType: Int,
    @e_2(name = "trackerBackground")
    val trackerBackground: Int?,
    @e_2(name = "data")
    val data: TrackersResponseModel.Data?
)
