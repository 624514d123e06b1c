/*
 * Converts a HistoryResponseModel to and from a JSON object with Moshi, handing each field to an
 * adapter obtained once from the Moshi instance. Every field is nullable, so a missing or null key
 * leaves that field null and raises no error.
 */
package com.evritix.obd.ui.home.history

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class HistoryResponseModelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<HistoryResponseModel>() {
  private val options: JsonReader.Options = JsonReader.Options.of("code", "message", "success",
      "data")
  /**
   * The boxed Integer type is requested so that a JSON null reads back as null instead of failing
   * as a primitive; the Boolean adapter below follows the same pattern.
   */
  private val intAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "code")
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "message")
  private val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "success")
  private val dataAdapter: JsonAdapter<HistoryResponseModel.Data?> =
      moshi.adapter(HistoryResponseModel.Data::class.java, emptySet(), "data")

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("HistoryResponseModel").append(')')
  }

  override fun fromJson(reader: JsonReader): HistoryResponseModel {
    reader.beginObject()
    var code: Int? = null
    var message: String? = null
    var success: Boolean? = null
    var data: HistoryResponseModel.Data? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> code = intAdapter.fromJson(reader)
        1 -> message = stringAdapter.fromJson(reader)
        2 -> success = booleanAdapter.fromJson(reader)
        // The nested Data object, with its trips and points, is parsed by whatever adapter Moshi
        // supplies for that class.
        3 -> data = dataAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are skipped with their values; a repeated known key keeps the last value
          // read.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return HistoryResponseModel(
        code = code,
        message = message,
        success = success,
        data = data
    )
  }

  /**
   * A null model throws, while null fields are passed on to their adapters rather than skipped
   * here.
   */
  override fun toJson(writer: JsonWriter, value: HistoryResponseModel?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("code")
    intAdapter.toJson(writer, value.code)
    writer.name("message")
    stringAdapter.toJson(writer, value.message)
    writer.name("success")
    booleanAdapter.toJson(writer, value.success)
    writer.name("data")
    dataAdapter.toJson(writer, value.data)
    writer.endObject()
  }
}
