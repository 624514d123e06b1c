/*
 * Reads and writes AboutDeviceResponseModel as a JSON object by hand, using Moshi's streaming
 * reader and writer. The constructor asks the given Moshi for its delegate adapters once. fromJson
 * matches each key against a fixed options table and hands the value to the matching delegate.
 * toJson writes the four keys back in a fixed order. The nested payload object goes to whatever
 * adapter Moshi returns for Payload.
 */
package com.evritix.obd.ui.home.about

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AboutDeviceResponseModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AboutDeviceResponseModel>() {

    /**
     * The order here sets the indices in fromJson's when: 0 deviceId, 1 _id, 2 payload, 3 version.
     * Reordering one list without the other swaps fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("deviceId",
            "_id", "payload", "version")

    /**
     * A single String delegate serves both deviceId and _id.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "deviceId")

    private val nullablePayloadAdapter: JsonAdapter<AboutDeviceResponseModel.Payload?> =
            moshi.adapter(AboutDeviceResponseModel.Payload::class.java, emptySet(), "payload")

    /**
     * javaObjectType requests the boxed Integer type, so a JSON null can decode to a null Int
     * instead of needing a primitive.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
            moshi.adapter(Int::class.javaObjectType, emptySet(), "version")

    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("AboutDeviceResponseModel").append(')')
    }

    override fun fromJson(reader: JsonReader): AboutDeviceResponseModel {
        var deviceId: String? = null
        var id: String? = null
        var payload: AboutDeviceResponseModel.Payload? = null
        var version: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> deviceId = nullableStringAdapter.fromJson(reader)
                1 -> id = nullableStringAdapter.fromJson(reader)
                2 -> payload = nullablePayloadAdapter.fromJson(reader)
                3 -> version = nullableIntAdapter.fromJson(reader)
                -1 -> {
                    // An unknown key gives -1. Skipping the name and then the value drops the
                    // whole pair, including a nested object, so extra server fields are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key missing from the input leaves its local at null. For example, {"deviceId":"x"}
        // yields null id, payload and version.
        return AboutDeviceResponseModel(
            deviceId = deviceId,
            id = id,
            payload = payload,
            version = version
        )
    }

    override fun toJson(writer: JsonWriter, value: AboutDeviceResponseModel?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Each null property is passed to its delegate adapter unchanged.
        writer.beginObject()
        writer.name("deviceId")
        nullableStringAdapter.toJson(writer, value.deviceId)
        writer.name("_id")
        nullableStringAdapter.toJson(writer, value.id)
        writer.name("payload")
        nullablePayloadAdapter.toJson(writer, value.payload)
        writer.name("version")
        nullableIntAdapter.toJson(writer, value.version)
        writer.endObject()
    }
}
