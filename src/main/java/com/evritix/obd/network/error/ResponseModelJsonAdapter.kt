/*
 * Reads and writes ResponseModel JSON for one concrete type argument T, handing each field to an
 * adapter taken from the given Moshi instance. fromJson matches keys against a prebuilt name
 * table, skips unknown keys and builds the model once the object closes, while toJson writes the
 * three keys in a fixed order.
 */
package com.evritix.obd.network.error

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Type

internal class ResponseModelJsonAdapter<T>(moshi: Moshi, types: Array<Type>) :
  JsonAdapter<ResponseModel<T>>() {
  init {
    // ResponseModel has exactly one type parameter, so any other number of resolved type arguments
    // is rejected when the adapter is built.
    require(types.size == 1) {
      buildString {
        append("TypeVariable mismatch: Expecting 1 type for generic type variables [T], but received ")
            .append(types.size)
      }
    }
  }

  /**
   * The index of each name here is what selectName returns, so this order must match the fromJson
   * branches: 0 code, 1 message, 2 data.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("code", "message", "data")

  private val intAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "code")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "message")

  /**
   * The payload adapter is resolved from the single type argument, so ResponseModel<String> and
   * ResponseModel<Any> get different data handling.
   */
  private val dataAdapter: JsonAdapter<T> = moshi.adapter(types[0], emptySet(), "data")

  override fun fromJson(reader: JsonReader): ResponseModel<T> {
    var code: Int? = null
    var message: String? = null
    var data: T? = null
    reader.beginObject()
    // Keys may arrive in any order, and a repeated key simply overwrites the earlier value.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          code = intAdapter.fromJson(reader)
        }
        1 -> {
          message = stringAdapter.fromJson(reader)
        }
        2 -> {
          data = dataAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If the data key is absent, data is still null here and passes through the unchecked cast as
    // T.
    @Suppress("UNCHECKED_CAST")
    return ResponseModel(code, message, data as T)
  }

  override fun toJson(writer: JsonWriter, value: ResponseModel<T>?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("code")
    intAdapter.toJson(writer, value.code)
    writer.name("message")
    stringAdapter.toJson(writer, value.message)
    writer.name("data")
    dataAdapter.toJson(writer, value.data)
    writer.endObject()
  }

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("ResponseModel").append(')') }
}
