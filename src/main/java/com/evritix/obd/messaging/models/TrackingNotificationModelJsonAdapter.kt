/*
 * Converts TrackingNotificationModel to and from JSON across five named properties. Four string
 * fields share one nullable String adapter. The gps field goes through a list adapter that Moshi
 * builds for List<Gps>, and that adapter parses each element with the Gps adapter. Unknown names
 * are skipped on read, and every name is written on output, with nulls for absent values.
 */
package com.evritix.obd.messaging.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class TrackingNotificationModelJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<TrackingNotificationModel>() {
    /**
     * The branch indexes in fromJson follow this order: 0 is body, 1 is date, 2 is gps, 3 is imei,
     * 4 is name. Reordering these names requires changing the when.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "body",
        "date",
        "gps",
        "imei",
        "name",
    )

    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "body")
    /**
     * An error in any single point, such as one lacking longitude, propagates out and fails the
     * whole model rather than dropping that point.
     */
    private val gpsListAdapter: JsonAdapter<List<TrackingNotificationModel.Gps>?> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                TrackingNotificationModel.Gps::class.java
            ), emptySet(), "gps"
        )

    override fun fromJson(reader: JsonReader): TrackingNotificationModel {
        var body: String? = null
        var date: String? = null
        // Every field starts null, so absent keys give null fields. For example, {"imei":"X"}
        // yields a model with only imei set.
        var gps: List<TrackingNotificationModel.Gps>? = null
        var imei: String? = null
        var name: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> body = stringAdapter.fromJson(reader)
                1 -> date = stringAdapter.fromJson(reader)
                // A JSON null for gps gives a null list, while [] gives an empty list.
                2 -> gps = gpsListAdapter.fromJson(reader)
                3 -> imei = stringAdapter.fromJson(reader)
                4 -> name = stringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return TrackingNotificationModel(
            body = body,
            date = date,
            gps = gps,
            imei = imei,
            name = name,
        )
    }

    override fun toJson(writer: JsonWriter, value: TrackingNotificationModel?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("body")
        stringAdapter.toJson(writer, value.body)
        writer.name("date")
        stringAdapter.toJson(writer, value.date)
        writer.name("gps")
        // A null gps list is written as an explicit JSON null rather than being left out.
        gpsListAdapter.toJson(writer, value.gps)
        writer.name("imei")
        stringAdapter.toJson(writer, value.imei)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.endObject()
    }

    override fun toString(): String {
        // 47 is the exact length of the result: 21 characters for the prefix, 25 for the name and
        // 1 for the parenthesis.
        return buildString(47) {
            append("GeneratedJsonAdapter(").append("TrackingNotificationModel").append(')')
        }
    }
}
