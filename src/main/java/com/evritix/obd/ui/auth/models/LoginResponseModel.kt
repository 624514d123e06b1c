/*
 * Describes the JSON answer to sign-in and activation, with one Moshi adapter for each class.
 * Every field is nullable, so a body that omits any key or sends null for it still parses, and
 * callers must check each value themselves.
 */
package com.evritix.obd.ui.auth.models

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Answer to sign-in and activation: the body code, the session token and the signed-in user.
 */
@Keep
@JsonClass(generateAdapter = true)
data class LoginResponseModel(
        @Json(name = "code")    val code: Int?,
        @Json(name = "message") val message: String?,
        @Json(name = "success") val success: Boolean?,
        @Json(name = "token")   val token: String?,
        @Json(name = "user")    val user: User?
) {
    /**
     * Holds the object under "user". Its "_id" key maps to id.
     */
    @Keep
    @JsonClass(generateAdapter = true)
    data class User(
            @Json(name = "email")       val email: String?,
            @Json(name = "firstName")   val firstName: String?,
            @Json(name = "_id")         val id: String?,
            @Json(name = "lastName")    val lastName: String?,
            @Json(name = "countryCode") val countryCode: String?,
            @Json(name = "phoneNumber") val phoneNumber: Long?,
            @Json(name = "role")        val role: String?,
            @Json(name = "username")    val username: String?
    )
}
