/*
 * Converts TrackersResponseModel to and from JSON with Moshi's streaming reader and writer. The
 * constructor fetches one adapter per value type from the Moshi instance. fromJson matches each
 * key against options and passes the value to the matching adapter, and toJson writes the four
 * keys back in the same order. The data list goes through a List<Data> adapter, which Moshi
 * resolves to TrackersResponseModel_DataJsonAdapter.
 */
package com.evritix.obd.ui.home.models

import com.evritix.obd.ui.home.models.TrackersResponseModel.Data
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class TrackersResponseModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TrackersResponseModel>() {

    /**
     * selectName returns a position in this list, so this order must match the branches in
     * fromJson: "code" is 0 and "success" is 3.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("code", "data",
        "message", "success")

    /**
     * The last argument only names the property in Moshi's error message if no adapter can be
     * found for the type.
     */
    private val intAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "code")

    /**
     * The element type is Data, so each list entry is read and written by the Data adapter.
     */
    private val dataListAdapter: JsonAdapter<List<Data?>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Data::class.java), emptySet(),
                    "data")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "message")

    private val booleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter(Boolean::class.javaObjectType, emptySet(), "success")

    /**
     * Capacity 43 is exactly the result's length: 21 characters for "GeneratedJsonAdapter(", 21
     * for the class name and 1 for ')'.
     */
    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("TrackersResponseModel").append(')')
    }

    override fun fromJson(reader: JsonReader): TrackersResponseModel {

        var code: Int? = null
        var data: List<Data?>? = null
        var message: String? = null
        var success: Boolean? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // A key that appears twice overwrites its earlier value, and a key that never appears
            // leaves its variable null.
            when (reader.selectName(options)) {
                0 -> code = intAdapter.fromJson(reader)

                1 -> data = dataListAdapter.fromJson(reader)

                2 -> message = stringAdapter.fromJson(reader)

                3 -> success = booleanAdapter.fromJson(reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return TrackersResponseModel(
            code,
            data,
            message,
            success
        )
    }

    override fun toJson(writer: JsonWriter, value: TrackersResponseModel?) {
        // A null model cannot be written directly and throws here. The message points to
        // nullSafe() for writing JSON null instead.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("code")
        intAdapter.toJson(writer, value.code)

        writer.name("data")
        dataListAdapter.toJson(writer, value.data)

        writer.name("message")
        stringAdapter.toJson(writer, value.message)

        writer.name("success")
        booleanAdapter.toJson(writer, value.success)

        writer.endObject()
    }
}
