/*
 * Reads and writes a HistoryModel as a JSON object with three required string fields, using one
 * shared String adapter from Moshi. fromJson stores each field in a nullable local while it scans
 * names. It builds the model only after the object closes. toJson writes the three names in a
 * fixed order.
 */
package com.evritix.obd.ui.home.history

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

class HistoryModelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<HistoryModel>() {
  /**
   * selectName returns 0, 1 or 2 in this order, which the when branches below rely on.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("imei", "startDate", "endDate")
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "imei")

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("HistoryModel").append(')')
  }

  override fun fromJson(reader: JsonReader): HistoryModel {
    reader.beginObject()
    var imei: String? = null
    var startDate: String? = null
    var endDate: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null fails here at once, while an absent key fails only after the
          // object ends.
          imei = stringAdapter.fromJson(reader) ?: throw unexpectedNull("imei", "imei", reader)
        }
        1 -> {
          startDate = stringAdapter.fromJson(reader) ?:
            throw unexpectedNull("startDate", "startDate", reader)
        }
        2 -> {
          endDate = stringAdapter.fromJson(reader) ?:
            throw unexpectedNull("endDate", "endDate", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are consumed with their values so the loop can continue; a repeated known
          // key simply overwrites the earlier value.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A name never seen leaves its local null and throws missingProperty, so all three keys must
    // be present.
    return HistoryModel(
        imei = imei ?: throw missingProperty("imei", "imei", reader),
        startDate = startDate ?: throw missingProperty("startDate", "startDate", reader),
        endDate = endDate ?: throw missingProperty("endDate", "endDate", reader)
    )
  }

  /**
   * A null model throws rather than writing JSON null, so callers needing nulls must wrap the
   * adapter with nullSafe.
   */
  override fun toJson(writer: JsonWriter, value: HistoryModel?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("imei")
    stringAdapter.toJson(writer, value.imei)
    writer.name("startDate")
    stringAdapter.toJson(writer, value.startDate)
    writer.name("endDate")
    stringAdapter.toJson(writer, value.endDate)
    writer.endObject()
  }
}
