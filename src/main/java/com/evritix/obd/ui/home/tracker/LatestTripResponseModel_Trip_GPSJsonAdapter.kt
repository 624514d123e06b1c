/*
 * Converts one GPS point between JSON and LatestTripResponseModel.Trip.GPS with Moshi, using a
 * single nullable Double adapter for both coordinates. Reading accepts the keys in any order,
 * skips unknown ones and leaves a coordinate null when its key is absent. Writing always emits
 * Latitude and then Longitude.
 */
package com.evritix.obd.ui.home.tracker

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class LatestTripResponseModel_Trip_GPSJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LatestTripResponseModel.Trip.GPS>() {
    /**
     * Capitalized keys map by index: 0 is Latitude and 1 is Longitude.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("Latitude", "Longitude")

    /**
     * The boxed Double type lets a JSON null come back as null instead of failing.
     */
    private val doubleAdapter: JsonAdapter<Double?> = moshi.adapter<Double?>(Double::class.javaObjectType, emptySet(), "latitude")

    public override fun fromJson(reader: JsonReader): LatestTripResponseModel.Trip.GPS {
        reader.beginObject()
        var latitude: Double? = null
        var longitude: Double? = null

        while (reader.hasNext()) {//hasNext()
            when (reader.selectName(options)) {//selectName(options)
                // For example, {"Latitude": 12.5, "Extra": 1} gives latitude 12.5 and longitude
                // null, and Extra is skipped.
                0 -> latitude = doubleAdapter.fromJson(reader)
                1 -> longitude = doubleAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()//skipName()
                    reader.skipValue()//skipValue()
                }
            }
        }
        reader.endObject()//endObject()
        return LatestTripResponseModel.Trip.GPS(
            latitude = latitude,
            longitude = longitude
        )
    }

    public override fun toJson(writer: JsonWriter, value: LatestTripResponseModel.Trip.GPS?) {
        // Only a whole null point is refused; a missing coordinate goes to the Double adapter as
        // null.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Latitude")
        doubleAdapter.toJson(writer, value.latitude)
        writer.name("Longitude")
        doubleAdapter.toJson(writer, value.longitude)
        writer.endObject()
    }

    /**
     * Returns a fixed label naming the GPS type.
     */
    public override fun toString(): String = buildString(54) {//GeneratedJsonAdapter(LatestTripResponseModel.Trip.GPS)
        append("GeneratedJsonAdapter(").append("LatestTripResponseModel.Trip.GPS").append(')')
    }
}
