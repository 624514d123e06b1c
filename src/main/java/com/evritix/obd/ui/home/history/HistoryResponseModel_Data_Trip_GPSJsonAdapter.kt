/*
 * Converts a GPS point between JSON and HistoryResponseModel.Data.Trip.GPS with Moshi, mapping the
 * capitalised keys Latitude and Longitude to the latitude and longitude properties. Both are
 * nullable Doubles, so a missing or null key leaves null.
 */
package com.evritix.obd.ui.home.history

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class HistoryResponseModel_Data_Trip_GPSJsonAdapter(
    moshi: Moshi
) : JsonAdapter<HistoryResponseModel.Data.Trip.GPS>() {
  /**
   * Keys must match exactly, so {"latitude":1.5} counts as unknown and is skipped, giving a point
   * with both fields null.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("Latitude", "Longitude")

  private val doubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "latitude")

  override fun fromJson(reader: JsonReader): HistoryResponseModel.Data.Trip.GPS {
    var latitude: Double? = null
    var longitude: Double? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> latitude = doubleAdapter.fromJson(reader)
        1 -> longitude = doubleAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipName followed by skipValue drops the key and its whole value, even a nested
          // object.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return HistoryResponseModel.Data.Trip.GPS(
        latitude = latitude,
        longitude = longitude
    )
  }

  /**
   * Writes both keys in the same capitalised form that it reads.
   */
  override fun toJson(writer: JsonWriter, value: HistoryResponseModel.Data.Trip.GPS?) {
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

  override fun toString(): String = buildString(56) {
      append("GeneratedJsonAdapter(").append("HistoryResponseModel.Data.Trip.GPS").append(')')
      }
}
