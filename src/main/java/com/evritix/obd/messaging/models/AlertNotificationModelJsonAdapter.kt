/*
 * Converts AlertNotificationModel to and from JSON through a prebuilt options table and one shared
 * nullable String adapter. Reading accepts missing, null and unknown names. Writing always emits
 * all three names, with JSON null for absent values.
 */
package com.evritix.obd.messaging.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AlertNotificationModelJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<AlertNotificationModel>() {
    /**
     * The index order here must match the fromJson branches: 0 is title, 1 is message, 2 is imei.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "title",
        "message",
        "imei",
    )

    /**
     * The "title" argument only labels the adapter; the same adapter serves all three fields.
     */
    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "title")

    override fun fromJson(reader: JsonReader): AlertNotificationModel {
        reader.beginObject()
        var title: String? = null
        var message: String? = null
        var imei: String? = null
        // A repeated name overwrites the earlier value, so {"title":"a","title":"b"} gives title
        // "b". A name that never appears leaves its field null.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> title = stringAdapter.fromJson(reader)
                1 -> message = stringAdapter.fromJson(reader)
                2 -> imei = stringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return AlertNotificationModel(
            title = title,
            message = message,
            imei = imei,
        )
    }

    override fun toJson(writer: JsonWriter, value: AlertNotificationModel?) {
        if (value == null) {
            // A null top-level value is rejected here, while null fields inside a non-null model
            // are written as JSON null.
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("message")
        stringAdapter.toJson(writer, value.message)
        writer.name("imei")
        stringAdapter.toJson(writer, value.imei)
        writer.endObject()
    }

    override fun toString(): String {
        // 44 is the exact length of the result: 21 characters for the prefix, 22 for the name and
        // 1 for the parenthesis.
        return buildString(44) {
            append("GeneratedJsonAdapter(").append("AlertNotificationModel").append(')')
        }
    }
}
