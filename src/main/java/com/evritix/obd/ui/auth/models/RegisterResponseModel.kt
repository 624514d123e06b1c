/*
 * Models the JSON reply to a registration call: a code, message and success flag around a Data
 * record for the user. Moshi reads and writes both classes through
 * RegisterResponseModelJsonAdapter and RegisterResponseModel_DataJsonAdapter, which map the keys
 * named in @Json.
 */
package com.evritix.obd.ui.auth.models

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class RegisterResponseModel (
        @Json(name = "code")    val code: Int?,
        @Json(name = "data")    val data: Data?,
        @Json(name = "message") val message: String?,
        @Json(name = "success") val success: Boolean?
)

{
    /**
     * Only fcmNotification, organization and position are non-null, so parsing fails if any of
     * them is missing or null in the JSON.
     */
    @Keep
    @JsonClass(generateAdapter = true)
    data class Data (
            @Json(name = "countryCode")     val countryCode: String?,
            @Json(name = "email")           val email: String?,
            @Json(name = "fcmNotification") val fcmNotification: List<Any>,
            @Json(name = "fullName")        val fullName: String?,
            @Json(name = "_id")             val id: String?,
            @Json(name = "isActive")        val isActive: Boolean?,
            @Json(name = "organization")    val organization: String,
            @Json(name = "otpValidity")     val otpValidity: String?,
            @Json(name = "phoneNumber")     val phoneNumber: Long?,
            @Json(name = "position")        val position: String,
            @Json(name = "reportingTo")     val reportingTo: Any?,
            @Json(name = "role")            val role: String?,
            @Json(name = "status")          val status: String?,
            @Json(name = "username")        val username: String?
    )
}
