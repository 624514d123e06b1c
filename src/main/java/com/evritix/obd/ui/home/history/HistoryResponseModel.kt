/*
 * Describes a paged history reply: a code, message and success flag wrap a Data page whose trips
 * carry times, distance and a list of GPS points. Moshi reads every level through its own
 * generated adapter.
 */
package com.evritix.obd.ui.home.history

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class HistoryResponseModel(
    @Json(name = "code")
    val code: Int?,
    @Json(name = "message")
    val message: String?,
    @Json(name = "success")
    val success: Boolean?,
    @Json(name = "data")
    val data: Data?
) {
    /**
     * The paging counts are all nullable, but the trip list, read from the key tripDataList, is
     * declared non-null.
     */
    @Keep
    @JsonClass(generateAdapter = true)
    data class Data(
        @Json(name = "limit")
        val limit: Int?,
        @Json(name = "page")
        val page: Int?,
        @Json(name = "pages")
        val pages: Int?,
        @Json(name = "total")
        val total: Int?,
        @Json(name = "tripDataList")
        val trip: List<Trip>
    ) {
        /**
         * Times are strings and distance and duration are integers; the point list comes from the
         * key GPS and may be null.
         */
        @Keep
        @JsonClass(generateAdapter = true)
        data class Trip(
            @Json(name = "endTime")
            val endTime: String?,
            @Json(name = "startTime")
            val startTime: String?,
            @Json(name = "totalDistance")
            val totalDistance: Int?,
            @Json(name = "totalTime")
            val totalTime: Int?,
            @Json(name = "GPS")
            val gPS: List<GPS>?
        ) {
            /**
             * Each point reads the capitalised Latitude and Longitude keys as nullable doubles.
             */
            @Keep
            @JsonClass(generateAdapter = true)
            data class GPS(
                @Json(name = "Latitude")
                val latitude: Double?,
                @Json(name = "Longitude")
                val longitude: Double?
            )
        }
    }
}
