/*
 * Converts ChangePasswordModel to and from a JSON object, with one String adapter shared by both
 * fields. Reading matches keys against a fixed options table and fills local variables that become
 * the model at the end, while writing emits both keys in the same order.
 */
package com.evritix.obd.ui.home.profile.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ChangePasswordModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ChangePasswordModel>() {
    /**
     * selectName returns 0 or 1 by position in this list, or -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("oldpassword", "newpassword")

    /**
     * Also used for newpassword; the last argument only names the field in Moshi's error messages.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(),
        "oldpassword"
    )

    override fun fromJson(reader: JsonReader): ChangePasswordModel {
        // Each stays null when its key is absent or its value is JSON null, and a repeated key
        // keeps its last value.
        var oldpassword: String? = null
        var newpassword: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> oldpassword = stringAdapter.fromJson(reader)

                1 -> newpassword = stringAdapter.fromJson(reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ChangePasswordModel(
            oldpassword = oldpassword,
            newpassword = newpassword
        )
    }

    /**
     * A null model is refused, so callers that need null output wrap the adapter with nullSafe().
     * Whether a null field appears as null or is dropped depends on the writer's serializeNulls
     * setting.
     */
    override fun toJson(writer: JsonWriter, value: ChangePasswordModel?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("oldpassword")
        stringAdapter.toJson(writer, value.oldpassword)
        writer.name("newpassword")
        stringAdapter.toJson(writer, value.newpassword)
        writer.endObject()
    }

    /**
     * The capacity 41 is the exact length of the result: 21 for the prefix, 19 for the class name
     * and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("ChangePasswordModel").append(')')
    }
}
