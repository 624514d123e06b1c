/*
 * Reads and writes TrackerDataModel as a JSON object with the keys viewType, trackerBackground and
 * data, handing each value to an adapter obtained from Moshi. fromJson collects fields by name in
 * any order, skips unknown keys, and builds the model after the object closes. toJson writes all
 * three keys in a fixed order.
 */
package com.evritix.obd.ui.home.trackers

import com.evritix.obd.ui.home.models.TrackersResponseModel
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TrackerDataModelJsonAdapter(moshi: Moshi) : JsonAdapter<TrackerDataModel>() {
  private val options: JsonReader.Options = JsonReader.Options.of("viewType", "trackerBackground",
      "data")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "viewType")

  /**
   * The boxed Integer type lets this adapter read and write JSON null, which the primitive Int
   * adapter above does not accept.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "trackerBackground")

  private val dataAdapter: JsonAdapter<TrackersResponseModel.Data?> =
      moshi.adapter(TrackersResponseModel.Data::class.java, emptySet(), "data")

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("TrackerDataModel").append(')') }

  override fun fromJson(reader: JsonReader): TrackerDataModel {
    var viewType: Int? = null
    var trackerBackground: Int? = null
    var data: TrackersResponseModel.Data? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's index in options, or -1 for any other key; a repeated key
      // overwrites the earlier value.
      when (reader.selectName(options)) {
        // An explicit null viewType fails here, while a missing one fails only after the whole
        // object has been read.
        0 -> viewType =
            intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("viewType", "viewType", reader)
        1 -> trackerBackground = nullableIntAdapter.fromJson(reader)
        2 -> data = dataAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // trackerBackground and data stay null when their keys are absent; only viewType is required.
    return TrackerDataModel(
        viewType = viewType ?: throw Util.missingProperty("viewType", "viewType", reader),
        trackerBackground = trackerBackground,
        data = data
    )
  }

  override fun toJson(writer: JsonWriter, value: TrackerDataModel?) {
    // The value itself must be non-null; nullSafe() wraps the adapter so that a null value is
    // written as JSON null.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("viewType")
    intAdapter.toJson(writer, value.viewType)
    writer.name("trackerBackground")
    nullableIntAdapter.toJson(writer, value.trackerBackground)
    writer.name("data")
    dataAdapter.toJson(writer, value.data)
    writer.endObject()
  }
}
