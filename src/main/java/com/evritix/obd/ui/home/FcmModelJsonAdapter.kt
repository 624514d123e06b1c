/*
 * Converts FcmModel to and from a JSON object with a single token key. fromJson reads every key,
 * keeps token and skips any other key with its value. toJson writes the token key on every call.
 */
package com.evritix.obd.ui.home

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class FcmModelJsonAdapter(moshi: Moshi) : JsonAdapter<FcmModel>() {

    private val options: JsonReader.Options = JsonReader.Options.of("token")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(), "token"
    )

    override fun fromJson(reader: JsonReader): FcmModel {
        reader.beginObject()
        // The token is optional, so a missing or null token just leaves this null: {} yields
        // FcmModel(null). If token appears twice, the last value wins.
        var token: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> token = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return FcmModel(
            token = token
        )
    }

    override fun toJson(writer: JsonWriter, value: FcmModel?) {
        // The model itself must be non-null; only its token may be null.
        if (value == null) {
            throw NullPointerException(
                "value was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        return value.let {
            writer.beginObject()
            writer.name("token")
            nullableStringAdapter.toJson(writer, it.token)
            writer.endObject()
        }
    }

    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("FcmModel").append(')')
    }
}
