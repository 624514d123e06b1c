/*
 * Describes the latest-trip response: a code, a message and a success flag, plus trips that each
 * hold start and end time strings and a list of latitude/longitude points. Every field is
 * nullable, so a missing key leaves null instead of failing.
 */
package com.evritix.obd.ui.home.tracker

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Kotlin data class to Parse the Latest Trip Response
 */
@Keep
@JsonClass(generateAdapter = true)
data class LatestTripResponseModel(
	@Json(name="code")
	val code: Int?,
	@Json(name="message")
	val message: String?,
	@Json(name="success")
	val success: Boolean?,
	@Json(name="trip")
	val trip: List<Trip>?
) {

	@Keep
	@JsonClass(generateAdapter = true)
	data class Trip(
		@Json(name="endTime")
		val endTime: String?,
		@Json(name="GPS")
		val gPS: List<GPS>?,
		@Json(name="startTime")
		val startTime: String?
	) {

		@Keep
		@JsonClass(generateAdapter = true)
		data class GPS(
			@Json(name="Latitude")
			val latitude: Double?,
			@Json(name="Longitude")
			val longitude: Double?
		)

	}
}
