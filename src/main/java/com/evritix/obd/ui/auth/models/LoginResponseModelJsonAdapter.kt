/*
 * Converts login responses between JSON and LoginResponseModel using five keys, which may arrive
 * in any order and are always written in one fixed order. fromJson stores each key in a local
 * variable and hands the nested "user" object to the User adapter that Moshi supplies, then builds
 * the model. toJson writes the same five names back. No key is required, so a key that is absent
 * leaves its field null.
 */
package com.evritix.obd.ui.auth.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class LoginResponseModelJsonAdapter(moshi: Moshi) : JsonAdapter<LoginResponseModel>() {
  /**
   * Each name's position in this list is the index selectName returns, so the when branches in
   * fromJson must follow this order. A name not in the list gives -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("code", "message", "success",
      "token", "user")

  private val codeAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "code")

  /**
   * This adapter serves both message and token, since both are nullable strings.
   */
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "message")

  private val successAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "success")

  private val userAdapter: JsonAdapter<LoginResponseModel.User?> =
      moshi.adapter(LoginResponseModel.User::class.java, emptySet(), "user")

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("LoginResponseModel").append(')') }

  override fun fromJson(reader: JsonReader): LoginResponseModel {
    var code: Int? = null
    var message: String? = null
    var success: Boolean? = null
    var token: String? = null
    var user: LoginResponseModel.User? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A key repeated in the input is read again each time, so its last value wins.
      when (reader.selectName(options)) {
        0 -> code = codeAdapter.fromJson(reader)
        1 -> message = stringAdapter.fromJson(reader)
        2 -> success = successAdapter.fromJson(reader)
        3 -> token = stringAdapter.fromJson(reader)
        4 -> user = userAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return LoginResponseModel(
        code = code,
        message = message,
        success = success,
        token = token,
        user = user
    )
  }

  override fun toJson(writer: JsonWriter, value: LoginResponseModel?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Names are written in this fixed order whatever order the parsed input had.
    writer.beginObject()
    writer.name("code")
    codeAdapter.toJson(writer, value.code)
    writer.name("message")
    stringAdapter.toJson(writer, value.message)
    writer.name("success")
    successAdapter.toJson(writer, value.success)
    writer.name("token")
    stringAdapter.toJson(writer, value.token)
    writer.name("user")
    userAdapter.toJson(writer, value.user)
    writer.endObject()
  }
}
