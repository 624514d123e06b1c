/*
 * Converts the history response's data object between JSON and HistoryResponseModel.Data with
 * Moshi. Reading walks the object's keys once, keeps the last value seen for each known key and
 * skips the rest. Only tripDataList must be present and non-null; the four page counters may be
 * absent or null. Writing emits all five keys in a fixed order.
 */
package com.evritix.obd.ui.home.history

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class HistoryResponseModel_DataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<HistoryResponseModel.Data>() {
  /**
   * Key order sets the index that selectName returns: limit is 0 and tripDataList is 4.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("limit", "page", "pages", "total",
      "tripDataList")

  /**
   * One boxed Int adapter is shared by the four counters, so a JSON null reads as null.
   */
  private val intAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "limit")

  private val tripListAdapter: JsonAdapter<List<HistoryResponseModel.Data.Trip>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      HistoryResponseModel.Data.Trip::class.java), emptySet(), "trip")

  override fun fromJson(reader: JsonReader): HistoryResponseModel.Data {
    var limit: Int? = null
    var page: Int? = null
    var pages: Int? = null
    var total: Int? = null
    var trip: List<HistoryResponseModel.Data.Trip>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> limit = intAdapter.fromJson(reader)
        1 -> page = intAdapter.fromJson(reader)
        2 -> pages = intAdapter.fromJson(reader)
        3 -> total = intAdapter.fromJson(reader)
        // An explicit null list fails here, for example {"tripDataList":null}.
        4 -> trip = tripListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("trip",
 "tripDataList", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A body with no tripDataList key, such as {"page":1}, fails at this point.
    return HistoryResponseModel.Data(
        limit = limit,
        page = page,
        pages = pages,
        total = total,
        trip = trip ?: throw Util.missingProperty("trip", "tripDataList", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: HistoryResponseModel.Data?) {
    if (value == null) {
      // Null input throws rather than being written as JSON null.
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("limit")
    intAdapter.toJson(writer, value.limit)
    writer.name("page")
    intAdapter.toJson(writer, value.page)
    writer.name("pages")
    intAdapter.toJson(writer, value.pages)
    writer.name("total")
    intAdapter.toJson(writer, value.total)
    writer.name("tripDataList")
    tripListAdapter.toJson(writer, value.trip)
    writer.endObject()
  }

  override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("HistoryResponseModel.Data").append(')')
      }
}
