/*
 * Converts UpdateGeofenceModel to and from a JSON object with a single "radius" field, and hands
 * the number itself to Moshi's Double adapter.
 */
package com.evritix.obd.ui.home.geofence

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class UpdateGeofenceModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UpdateGeofenceModel>() {

    private val options: JsonReader.Options = JsonReader.Options.of("radius")
    private val doubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(Double::class.java, emptySet(), "radius")

    override fun fromJson(reader: JsonReader): UpdateGeofenceModel {
        var radius: Double? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // selectName returns 0 for "radius" and -1 for any other name. Unknown fields are
                // skipped, so extra keys do not fail parsing. A missing or null radius leaves
                // radius null, and if radius appears twice the last value wins.
                0 -> radius = doubleAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return UpdateGeofenceModel(radius = radius)
    }

    override fun toJson(writer: JsonWriter, value: UpdateGeofenceModel?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("radius")
        doubleAdapter.toJson(writer, value.radius)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(UpdateGeofenceModel)"
    }
}
