/*
 * Converts ProfileModel to and from a JSON object, with one String adapter for the three text
 * fields and a primitive Long adapter for phoneNumber. Reading fills nullable locals key by key,
 * skips unknown keys, and builds the model only after the closing brace. The text fields may be
 * absent or null, but phoneNumber must be present and non-null, or a Util exception is thrown.
 */
package com.evritix.obd.ui.home.profile.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProfileModelJsonAdapter(moshi: Moshi) : JsonAdapter<ProfileModel>() {
    private val options: JsonReader.Options = JsonReader.Options.of("firstName", "lastName", "countryCode", "phoneNumber")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "firstName")

    /**
     * Looked up for the primitive long type, matching the non-null phoneNumber property.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!,
        emptySet(), "phoneNumber")

    override fun fromJson(reader: JsonReader): ProfileModel {
        var firstName: String? = null
        var lastName: String? = null
        var countryCode: String? = null
        // Boxed so that null can mean the key was never seen, which the constructor call below
        // turns into a missing-property error.
        var phoneNumber: Long? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> firstName = stringAdapter.fromJson(reader)

                1 -> lastName = stringAdapter.fromJson(reader)

                2 -> countryCode = stringAdapter.fromJson(reader)

                // A null read value is rejected here, which is a separate error from the key being
                // absent.
                3 -> phoneNumber = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("phoneNumber",
                        "phoneNumber",
                        reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"firstName":"A"} sets firstName but leaves phoneNumber null, so
        // missingProperty throws before any model exists.
        return ProfileModel(
            firstName = firstName,
            lastName = lastName,
            countryCode = countryCode,
            phoneNumber = phoneNumber ?: throw Util.missingProperty("phoneNumber", "phoneNumber",
                    reader)
        )
    }

    /**
     * A null model is refused in the same way as in the other adapter, and null text fields follow
     * the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value: ProfileModel?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("firstName")
        stringAdapter.toJson(writer, value.firstName)
        writer.name("lastName")
        stringAdapter.toJson(writer, value.lastName)
        writer.name("countryCode")
        stringAdapter.toJson(writer, value.countryCode)
        writer.name("phoneNumber")
        // phoneNumber is always written as a number because the property is non-null.
        longAdapter.toJson(writer, value.phoneNumber)
        writer.endObject()
    }

    /**
     * 34 is the exact length: the 21-character prefix, 12 for ProfileModel and 1 for the
     * parenthesis.
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("ProfileModel").append(')')
    }
}
