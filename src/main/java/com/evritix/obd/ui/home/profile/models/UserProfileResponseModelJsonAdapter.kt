/*
 * Converts UserProfileResponseModel to and from a JSON object through Moshi. fromJson looks up
 * each key in a fixed name table and passes its value to a delegate adapter for that value type,
 * all built once in the constructor. It gathers the results in locals and then calls the
 * constructor. toJson writes all fourteen keys back in the table's order. A key is known only by
 * its index, so the positions in options and the when branches must stay in step.
 */
package com.evritix.obd.ui.home.profile.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class UserProfileResponseModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UserProfileResponseModel>() {

    /**
     * selectName returns a name's position in this table; for example "_id" is 5, so it fills id.
     * Adding or reordering a name means renumbering the when branches to match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "countryCode", "createdAt", "email", "fcmId", "firstName", "_id",
        "isActive", "isDeleted", "lastName", "phoneNumber", "role", "status",
        "updatedAt", "username"
    )

    /**
     * Each delegate serves every property of its value type. For example, this one handles all ten
     * String properties.
     */
    private val stringAdapter          = moshi.adapter<String>(String::class.java,  emptySet(), "countryCode")
    /**
     * javaObjectType asks for the boxed Boolean and Long adapters, which accept a JSON null and
     * return null instead of failing.
     */
    private val booleanAdapter         = moshi.adapter<Boolean>(Boolean::class.javaObjectType, emptySet(), "isActive")
    private val longAdapter            = moshi.adapter<Long>(Long::class.javaObjectType,    emptySet(), "phoneNumber")
    private val objectAdapter          = moshi.adapter<Any>(Any::class.java,     emptySet(), "status")

    override fun fromJson(reader: JsonReader): UserProfileResponseModel {
        reader.beginObject()

        // All locals start as null, so any key missing from the input stays null in the result. A
        // key that appears twice keeps its last value.
        var countryCode  : String? = null
        var createdAt    : String? = null
        var email        : String? = null
        var fcmId        : String? = null
        var firstName    : String? = null
        var id           : String? = null
        var isActive     : Boolean? = null
        var isDeleted    : Boolean? = null
        var lastName     : String? = null
        var phoneNumber  : Long?    = null
        var role         : String? = null
        var status       : Any?    = null
        var updatedAt    : String? = null
        var username     : String? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0  -> countryCode  = stringAdapter.fromJson(reader)
                1  -> createdAt    = stringAdapter.fromJson(reader)
                2  -> email        = stringAdapter.fromJson(reader)
                3  -> fcmId        = stringAdapter.fromJson(reader)
                4  -> firstName    = stringAdapter.fromJson(reader)
                5  -> id           = stringAdapter.fromJson(reader)
                6  -> isActive     = booleanAdapter.fromJson(reader)
                7  -> isDeleted    = booleanAdapter.fromJson(reader)
                8  -> lastName     = stringAdapter.fromJson(reader)
                9  -> phoneNumber  = longAdapter.fromJson(reader)
                10 -> role         = stringAdapter.fromJson(reader)
                11 -> status       = objectAdapter.fromJson(reader)
                12 -> updatedAt    = stringAdapter.fromJson(reader)
                13 -> username     = stringAdapter.fromJson(reader)
                -1 -> {
                    // For an unknown key (-1), both the name and its whole value, even a nested
                    // object or array, are skipped, so the reader lands on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        // The arguments are passed by position, so their order must match the constructor's
        // parameter order exactly.
        return UserProfileResponseModel(
            countryCode, createdAt, email, fcmId, firstName,
            id, isActive, isDeleted, lastName, phoneNumber,
            role, status, updatedAt, username
        )
    }

    override fun toJson(writer: JsonWriter, value: UserProfileResponseModel?) {
        // A null model is rejected here rather than written as JSON null.
        value ?: throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")

        writer.beginObject()
        writer.name("countryCode")
        stringAdapter.toJson(writer, value.countryCode)
        writer.name("createdAt")
        stringAdapter.toJson(writer, value.createdAt)
        writer.name("email")
        stringAdapter.toJson(writer, value.email)
        writer.name("fcmId")
        stringAdapter.toJson(writer, value.fcmId)
        writer.name("firstName")
        stringAdapter.toJson(writer, value.firstName)
        // The id property goes back out under "_id", the same key that fromJson reads it from.
        writer.name("_id")
        stringAdapter.toJson(writer, value.id)
        writer.name("isActive")
        booleanAdapter.toJson(writer, value.isActive)
        writer.name("isDeleted")
        booleanAdapter.toJson(writer, value.isDeleted)
        writer.name("lastName")
        stringAdapter.toJson(writer, value.lastName)
        writer.name("phoneNumber")
        longAdapter.toJson(writer, value.phoneNumber)
        writer.name("role")
        stringAdapter.toJson(writer, value.role)
        writer.name("status")
        objectAdapter.toJson(writer, value.status)
        writer.name("updatedAt")
        stringAdapter.toJson(writer, value.updatedAt)
        writer.name("username")
        stringAdapter.toJson(writer, value.username)
        writer.endObject()
    }

    /**
     * The capacity 46 is the exact label length: 21 for "GeneratedJsonAdapter(", 24 for
     * "UserProfileResponseModel" and 1 for ')'.
     */
    override fun toString(): String =
        buildString(46) {
            append("GeneratedJsonAdapter(").append("UserProfileResponseModel").append(')')
        }
}
