/*
 * Converts ActivateModel to and from a JSON object with the keys "email" and "otp", reading and
 * writing both through one String adapter taken from the Moshi instance passed in. Reading fills
 * two nullable locals key by key and skips unknown keys. It builds the model only after the
 * closing brace, so a missing key fails there, while an explicit null fails at once. Writing emits
 * both keys, "email" first.
 */
package com.evritix.obd.ui.auth.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ActivateModelJsonAdapter(moshi: Moshi) : JsonAdapter<ActivateModel>() {
  private val options: JsonReader.Options = JsonReader.Options.of("email", "otp")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "email")

  override fun toString(): String = buildString(35) { append("GeneratedJsonAdapter(").append("ActivateModel").append(')') }

  override fun fromJson(reader: JsonReader): ActivateModel {
    var email: String? = null
    var otp: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName matches against options, so 0 is "email", 1 is "otp" and -1 is any other key. A
      // repeated key overwrites the earlier value.
      when (reader.selectName(options)) {
        0 -> email = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email", "email", reader)
        1 -> otp = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("otp", "otp", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ActivateModel(
        email = email ?: throw Util.missingProperty("email", "email", reader),
        otp = otp ?: throw Util.missingProperty("otp", "otp", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: ActivateModel?) {
    // A null model throws instead of being written as JSON null, so nullable values need the
    // nullSafe wrapper.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("email")
    stringAdapter.toJson(writer, value.email)
    writer.name("otp")
    stringAdapter.toJson(writer, value.otp)
    writer.endObject()
  }
}
