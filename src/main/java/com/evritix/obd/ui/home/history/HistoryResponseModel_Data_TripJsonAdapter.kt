/*
 * Converts one trip object between JSON and HistoryResponseModel.Data.Trip with Moshi. Every field
 * is nullable, so an absent, null or unknown key never makes reading fail, and {} yields a Trip
 * with all five fields null. Times stay as strings, distance and time are read as Int, and the GPS
 * array goes through a list adapter for GPS points.
 */
package com.evritix.obd.ui.home.history

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class HistoryResponseModel_Data_TripJsonAdapter(
    moshi: Moshi
) : JsonAdapter<HistoryResponseModel.Data.Trip>() {
  /**
   * The JSON key is the upper-case "GPS" at index 4, and it maps to the property gPS.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("endTime", "startTime",
      "totalDistance", "totalTime", "GPS")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "endTime")

  /**
   * Shared by totalDistance and totalTime; a decimal such as 12.5 cannot be read as an Int, so
   * reading throws.
   */
  private val intAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "totalDistance")

  private val gpsListAdapter: JsonAdapter<List<HistoryResponseModel.Data.Trip.GPS>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      HistoryResponseModel.Data.Trip.GPS::class.java), emptySet(), "gPS")

  override fun fromJson(reader: JsonReader): HistoryResponseModel.Data.Trip {
    var endTime: String? = null
    var startTime: String? = null
    var totalDistance: Int? = null
    var totalTime: Int? = null
    var gPS: List<HistoryResponseModel.Data.Trip.GPS>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> endTime = stringAdapter.fromJson(reader)
        1 -> startTime = stringAdapter.fromJson(reader)
        2 -> totalDistance = intAdapter.fromJson(reader)
        3 -> totalTime = intAdapter.fromJson(reader)
        // Unlike tripDataList in the data adapter, a null or missing GPS list is kept as null.
        4 -> gPS = gpsListAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return HistoryResponseModel.Data.Trip(
        endTime = endTime,
        startTime = startTime,
        totalDistance = totalDistance,
        totalTime = totalTime,
        gPS = gPS
    )
  }

  override fun toJson(writer: JsonWriter, value: HistoryResponseModel.Data.Trip?) {
    if (value == null) {
      // Null input throws instead of being written as JSON null.
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("endTime")
    stringAdapter.toJson(writer, value.endTime)
    writer.name("startTime")
    stringAdapter.toJson(writer, value.startTime)
    writer.name("totalDistance")
    intAdapter.toJson(writer, value.totalDistance)
    writer.name("totalTime")
    intAdapter.toJson(writer, value.totalTime)
    // Written back under "GPS", so a trip that is read and then written keeps its key.
    writer.name("GPS")
    gpsListAdapter.toJson(writer, value.gPS)
    writer.endObject()
  }

  override fun toString(): String = buildString(52) {
      append("GeneratedJsonAdapter(").append("HistoryResponseModel.Data.Trip").append(')')
      }
}
