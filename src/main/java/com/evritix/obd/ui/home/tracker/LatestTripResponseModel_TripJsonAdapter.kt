/*
 * Converts one Trip to and from JSON with Moshi. The reader loop fills local variables for
 * endTime, GPS and startTime and builds the Trip once the object ends. The writer emits the same
 * three keys in a fixed order. A single String adapter serves both time fields, and the point list
 * goes through a list adapter obtained from Moshi for the GPS type.
 */
package com.evritix.obd.ui.home.tracker

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class LatestTripResponseModel_TripJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LatestTripResponseModel.Trip>() {
    /**
     * Index order must match the when branches: 0 endTime, 1 GPS, 2 startTime. The JSON key is
     * uppercase GPS, while the property is gPS.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("endTime", "GPS", "startTime")

    /**
     * Shared by endTime and startTime, even though it is requested under the endTime name.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, emptySet(), "endTime")

    private val gPSListAdapter: JsonAdapter<List<LatestTripResponseModel.Trip.GPS>?> = moshi.adapter<List<LatestTripResponseModel.Trip.GPS>?>(Types.newParameterizedType(List::class.java, LatestTripResponseModel.Trip.GPS::class.java), emptySet(), "gPS")

    public override fun fromJson(reader: JsonReader): LatestTripResponseModel.Trip {
        reader.beginObject()
        // Times stay as raw strings with no date parsing. A missing key leaves null, and keys can
        // arrive in any order.
        var endTime: String? = null
        var gPS: List<LatestTripResponseModel.Trip.GPS>? = null
        var startTime: String? = null

        while (reader.hasNext()) {//hasNext()
            when (reader.selectName(options)) {//selectName(options)
                0 -> endTime = stringAdapter.fromJson(reader)
                1 -> gPS = gPSListAdapter.fromJson(reader)
                2 -> startTime = stringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()//skipName()
                    // Skipping the value keeps an unexpected nested structure from being read as
                    // the next field.
                    reader.skipValue()//skipValue()
                }
            }
        }
        reader.endObject()//endObject()
        return LatestTripResponseModel.Trip(
            endTime = endTime,
            gPS = gPS,
            startTime = startTime
        )
    }

    public override fun toJson(writer: JsonWriter, value: LatestTripResponseModel.Trip?) {
        // A null Trip is rejected here, but a null time or a null point list inside it is written
        // through its adapter.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("endTime")
        stringAdapter.toJson(writer, value.endTime)
        writer.name("GPS")
        gPSListAdapter.toJson(writer, value.gPS)
        writer.name("startTime")
        stringAdapter.toJson(writer, value.startTime)
        writer.endObject()
    }

    /**
     * Gives a fixed label naming the Trip type; 50 is just the initial buffer size.
     */
    public override fun toString(): String = buildString(50) {//GeneratedJsonAdapter(LatestTripResponseModel.Trip)
        append("GeneratedJsonAdapter(").append("LatestTripResponseModel.Trip").append(')')
    }
}
