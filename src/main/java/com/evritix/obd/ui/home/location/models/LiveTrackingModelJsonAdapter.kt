/*
 * Converts LiveTrackingModel to and from a JSON object by hand. It matches the keys "Name" and
 * "Parameters" through a prebuilt options table and hands each value to one String adapter
 * obtained from Moshi. Reading walks the object's keys once and builds the model only after the
 * object closes, so both fields must be present and non-null.
 */
package com.evritix.obd.ui.home.location.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LiveTrackingModelJsonAdapter(moshi: Moshi) : JsonAdapter<LiveTrackingModel>() {
    /**
     * Position in this list is the index selectName returns: 0 for Name, 1 for Parameters, and -1
     * for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("Name", "Parameters")
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "name")

    override fun fromJson(reader: JsonReader): LiveTrackingModel {
        var name: String? = null
        var parameters: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "name", "Name", reader
                )
                1 -> parameters = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "parameters", "Parameters", reader
                )
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that appears twice keeps its last value. A key never seen raises a
        // missing-property error here rather than inside the loop.
        return LiveTrackingModel(
            name = name ?: throw Util.missingProperty("name", "Name", reader),
            parameters = parameters ?: throw Util.missingProperty("parameters", "Parameters", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: LiveTrackingModel?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Name")
        stringAdapter.toJson(writer, value.name)
        writer.name("Parameters")
        stringAdapter.toJson(writer, value.parameters)
        writer.endObject()
    }

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("LiveTrackingModel").append(')')
    }
}
