/*
 * Holds the start and end date strings of an alert query, each tied to a same-named JSON key;
 * Serializable lets it pass through Java serialization.
 */
package com.evritix.obd.ui.home.alerts

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
@Keep
data class AlertRequestModel(
    @Json(name = "startDate")
    var startDate: String,
    @Json(name = "endDate")
    var endDate: String
) : Serializable
