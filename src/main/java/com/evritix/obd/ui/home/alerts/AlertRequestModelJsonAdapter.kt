/*
 * Converts AlertRequestModel to and from a JSON object with Moshi. fromJson reads keys in any
 * order, matching each one against options and sending both dates through one shared String
 * adapter. It skips unknown keys and requires both dates to be present and non-null. toJson always
 * writes startDate, then endDate.
 */
package com.evritix.obd.ui.home.alerts

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class AlertRequestModelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AlertRequestModel>() {
  /**
   * selectName returns a name's position in this list, so this order must match the 0 and 1
   * branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("startDate", "endDate")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "startDate")

  public override fun fromJson(reader: JsonReader): AlertRequestModel {
    reader.beginObject()
    var startDate: String? = null
    var endDate: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for the key fails right here, before the missing-property check at the end.
        0 -> startDate = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("startDate", "startDate", reader)
        1 -> endDate = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("endDate", "endDate", reader)
        -1 -> {
          // A result of -1 means the name is not in options; both the name and its value must be
          // consumed so the loop resumes at the next key.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Absent keys leave their local null, so construction throws; for example, {"startDate":"a"}
    // fails on endDate. A repeated key keeps its last value.
    return AlertRequestModel(
        startDate = startDate ?: throw Util.missingProperty("startDate", "startDate",
            reader),
        endDate = endDate ?: throw Util.missingProperty("endDate", "endDate", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value: AlertRequestModel?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("startDate")
    stringAdapter.toJson(writer, value.startDate)
    writer.name("endDate")
    stringAdapter.toJson(writer, value.endDate)
    writer.endObject()
  }

  /**
   * The capacity 39 is the exact length of "GeneratedJsonAdapter(AlertRequestModel)", which is 21
   * + 17 + 1.
   */
  public override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("AlertRequestModel").append(')') }
}
