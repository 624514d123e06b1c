/*
 * Reads and writes AlertResponseModel as JSON. fromJson walks the object's keys and sends each
 * known key, by its index in options, to the adapter for that type. Any field that is missing
 * stays null, and unknown keys are skipped. toJson writes all four keys in a fixed order.
 */
package com.evritix.obd.ui.home.alerts

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

public class AlertResponseModelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AlertResponseModel>() {
  /**
   * Positions 0 to 3 here are the indices that the when in fromJson dispatches on.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("code", "data", "message",
      "success")

  /**
   * Using the boxed Integer type lets a JSON null decode to null; a primitive int adapter would
   * reject it.
   */
  private val intAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "code")

  /**
   * Builds the List<Data> type so that Moshi supplies a list adapter, which decodes each element
   * as AlertResponseModel.Data.
   */
  private val listAdapter: JsonAdapter<List<AlertResponseModel.Data>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, AlertResponseModel.Data::class.java), emptySet(),
      "data")

  private val messageAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "message")

  private val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "success")

  public override fun fromJson(reader: JsonReader): AlertResponseModel {
    reader.beginObject()
    var code: Int? = null
    var data: List<AlertResponseModel.Data>? = null
    var message: String? = null
    var success: Boolean? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // There is no null check on any field, so a JSON null and an absent key both leave the
        // field null.
        0 -> code = intAdapter.fromJson(reader)
        1 -> data = listAdapter.fromJson(reader)
        2 -> message = messageAdapter.fromJson(reader)
        3 -> success = booleanAdapter.fromJson(reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // No required-field check is made, so {} decodes to a model whose four fields are all null.
    return AlertResponseModel(
        code = code,
        data = data,
        message = message,
        success = success
    )
  }

  public override fun toJson(writer: JsonWriter, value: AlertResponseModel?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Null fields are passed to the writer, and its serializeNulls setting decides whether they
    // appear as JSON null or are dropped.
    writer.beginObject()
    writer.name("code")
    intAdapter.toJson(writer, value.code)
    writer.name("data")
    listAdapter.toJson(writer, value.data)
    writer.name("message")
    messageAdapter.toJson(writer, value.message)
    writer.name("success")
    booleanAdapter.toJson(writer, value.success)
    writer.endObject()
  }

  /**
   * The capacity 40 is the length of "GeneratedJsonAdapter(AlertResponseModel)", which is 21 + 18
   * + 1.
   */
  public override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("AlertResponseModel").append(')') }
}
