/*
 * Converts a single Gps point to and from JSON, with both coordinates required. Reading collects
 * latitude and longitude as nullable Doubles while scanning the object. After endObject it checks
 * that both were present, so key order in the input does not matter. An explicit null or a missing
 * name raises a Moshi JsonDataException that names the property and path.
 */
package com.evritix.obd.messaging.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TrackingNotificationModel_GpsJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<TrackingNotificationModel.Gps>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "latitude",
        "longitude",
    )

    /**
     * The "latitude" label is only descriptive; this one adapter parses and writes longitude too.
     */
    private val doubleAdapter: JsonAdapter<Double> =
        moshi.adapter(Double::class.java, emptySet(), "latitude")

    override fun fromJson(reader: JsonReader): TrackingNotificationModel.Gps {
        var latitude: Double? = null
        var longitude: Double? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null fails right here, before the rest of the object is read.
                0 -> latitude = doubleAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("latitude", "latitude", reader)

                1 -> longitude = doubleAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("longitude", "longitude", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Presence is checked only after the whole object is consumed. For example,
        // {"latitude":1.5} reaches this point with longitude null and throws missingProperty for
        // longitude.
        return TrackingNotificationModel.Gps(
            latitude = latitude ?: throw Util.missingProperty(
                "latitude",
                "latitude",
                reader
            ),
            longitude = longitude ?: throw Util.missingProperty(
                "longitude",
                "longitude",
                reader
            ),
        )
    }

    /**
     * Both coordinates are non-null, so a valid point is always written with two numeric values.
     */
    override fun toJson(writer: JsonWriter, value: TrackingNotificationModel.Gps?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("latitude")
        doubleAdapter.toJson(writer, value.latitude)
        writer.name("longitude")
        doubleAdapter.toJson(writer, value.longitude)
        writer.endObject()
    }

    override fun toString(): String {
        // 51 is the exact length of the result: 21 characters for the prefix, 29 for the name and
        // 1 for the parenthesis.
        return buildString(51) {
            append("GeneratedJsonAdapter(").append("TrackingNotificationModel.Gps").append(')')
        }
    }
}
