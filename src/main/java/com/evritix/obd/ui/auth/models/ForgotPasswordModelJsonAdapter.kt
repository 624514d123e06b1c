/*
 * Converts ForgotPasswordModel to and from a JSON object that holds only "email". fromJson reads
 * that key into a nullable local and skips every other key with its value. After the closing brace
 * it checks that "email" was seen, while an explicit null fails as soon as it is read. toJson
 * rejects a null model and writes the single key.
 */
package com.evritix.obd.ui.auth.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ForgotPasswordModelJsonAdapter(moshi: Moshi) : JsonAdapter<ForgotPasswordModel>() {
  private val options: JsonReader.Options = JsonReader.Options.of("email")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "email")

  override fun toString(): String = buildString(41) { append("GeneratedJsonAdapter(").append("ForgotPasswordModel").append(')') }

  override fun fromJson(reader: JsonReader): ForgotPasswordModel {
    var email: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // If the key is repeated, the later value replaces the earlier one, so
        // {"email":"a","email":"b"} yields "b".
        0 -> email = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email", "email", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ForgotPasswordModel(
        email = email ?: throw Util.missingProperty("email", "email", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: ForgotPasswordModel?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("email")
    stringAdapter.toJson(writer, value.email)
    writer.endObject()
  }
}
