/*
 * Holds one user profile read from JSON by Moshi. Each Json annotation ties a property to its wire
 * key, such as "_id" to id. Every property is nullable, so an absent key gives null instead of a
 * failure.
 */
package com.evritix.obd.ui.home.profile.models

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * status is typed Any?, so it keeps whatever shape the JSON gives it, such as a map, list, string
 * or number. phoneNumber must be a JSON number that fits in a Long.
 */
@JsonClass(generateAdapter = true)
@Keep
data class UserProfileResponseModel(
    @Json(name = "countryCode"     )   val countryCode: String?,
    @Json(name = "createdAt"       )   val createdAt: String?,
    @Json(name = "email"           )   val email: String?,
    @Json(name = "fcmId"           )   val fcmId: String?,
    @Json(name = "firstName"       )   val firstName: String?,
    @Json(name = "_id"             )   val id: String?,
    @Json(name = "isActive"        )   val isActive: Boolean?,
    @Json(name = "isDeleted"       )   val isDeleted: Boolean?,
    @Json(name = "lastName"        )   val lastName: String?,
    @Json(name = "phoneNumber"     )   val phoneNumber: Long?,
    @Json(name = "role"            )   val role: String?,
    @Json(name = "status"          )   val status: Any?,
    @Json(name = "updatedAt"       )   val updatedAt: String?,
    @Json(name = "username"        )   val username: String?
)
