/*
 * Converts the registration reply to and from JSON with Moshi, using one adapter per field
 * obtained from the Moshi instance at construction. fromJson walks the object's keys, sends each
 * known key to its field adapter, and then builds the model. toJson writes the four fields back in
 * a fixed order. Every field is nullable, so a missing key just leaves its field null.
 */
package com.evritix.obd.ui.auth.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class RegisterResponseModelJsonAdapter(moshi: Moshi) :
    JsonAdapter<RegisterResponseModel>() {
  /**
   * selectName returns a key's position in this list, so the when branches in fromJson depend on
   * this exact order.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("code",  "data",  "message",  "success")

  private val codeAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "code")

  private val dataAdapter: JsonAdapter<RegisterResponseModel.Data?> =
      moshi.adapter(RegisterResponseModel.Data::class.java, emptySet(), "data")

  private val messageAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "message")

  private val successAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "success")

  /**
   * The capacity 43 is the exact result length: 21 for the prefix, 21 for the class name and 1 for
   * the closing parenthesis.
   */
  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("RegisterResponseModel").append(')')
      }

  override fun fromJson(reader: JsonReader): RegisterResponseModel {
    var code: Int? = null
    var data: RegisterResponseModel.Data? = null
    var message: String? = null
    var success: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> code = codeAdapter.fromJson(reader)
        1 -> data = dataAdapter.fromJson(reader)
        2 -> message = messageAdapter.fromJson(reader)
        3 -> success = successAdapter.fromJson(reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return RegisterResponseModel(
        code = code,
        data = data,
        message = message,
        success = success
    )
  }

  override fun toJson(writer: JsonWriter, value: RegisterResponseModel?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("code")
    codeAdapter.toJson(writer, value.code)
    writer.name("data")
    dataAdapter.toJson(writer, value.data)
    writer.name("message")
    messageAdapter.toJson(writer, value.message)
    writer.name("success")
    successAdapter.toJson(writer, value.success)
    writer.endObject()
  }
}
