/*
 * Maps the user object nested in a login response to and from LoginResponseModel.User across eight
 * keys. fromJson reads the keys in any order into local variables and skips unknown ones. It then
 * builds the User from whatever it found, leaving absent fields null. toJson writes the eight
 * names back in one fixed order. The JSON key "_id" is the only name that differs from its Kotlin
 * property, id.
 */
package com.evritix.obd.ui.auth.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class LoginResponseModel_UserJsonAdapter(moshi: Moshi) : JsonAdapter<LoginResponseModel.User>() {
  /**
   * Each index in this list equals the selectName result matched in fromJson, from 0 for email to
   * 7 for username. The "_id" key at index 2 fills id.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("email", "firstName", "_id",
      "lastName", "countryCode", "phoneNumber", "role", "username")

  /**
   * This one nullable string adapter is reused for all seven string fields.
   */
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "email")

  /**
   * phoneNumber is the only field that is not a string. It is a JSON number held as a boxed Long,
   * so an absent value stays null.
   */
  private val phoneNumberAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "phoneNumber")

  override fun toString(): String = buildString(45) { append("GeneratedJsonAdapter(").append("LoginResponseModel.User").append(')') }

  override fun fromJson(reader: JsonReader): LoginResponseModel.User {
    var email: String? = null
    var firstName: String? = null
    var id: String? = null
    var lastName: String? = null
    var countryCode: String? = null
    var phoneNumber: Long? = null
    var role: String? = null
    var username: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A key that appears twice overwrites its earlier value.
      when (reader.selectName(options)) {
        0 -> email = stringAdapter.fromJson(reader)
        1 -> firstName = stringAdapter.fromJson(reader)
        2 -> id = stringAdapter.fromJson(reader)
        3 -> lastName = stringAdapter.fromJson(reader)
        4 -> countryCode = stringAdapter.fromJson(reader)
        5 -> phoneNumber = phoneNumberAdapter.fromJson(reader)
        6 -> role = stringAdapter.fromJson(reader)
        7 -> username = stringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return LoginResponseModel.User(
        email = email,
        firstName = firstName,
        id = id,
        lastName = lastName,
        countryCode = countryCode,
        phoneNumber = phoneNumber,
        role = role,
        username = username
    )
  }

  override fun toJson(writer: JsonWriter, value: LoginResponseModel.User?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("email")
    stringAdapter.toJson(writer, value.email)
    writer.name("firstName")
    stringAdapter.toJson(writer, value.firstName)
    // value.id is written under "_id", mirroring the read side, so a round trip keeps the same
    // key.
    writer.name("_id")
    stringAdapter.toJson(writer, value.id)
    writer.name("lastName")
    stringAdapter.toJson(writer, value.lastName)
    writer.name("countryCode")
    stringAdapter.toJson(writer, value.countryCode)
    writer.name("phoneNumber")
    phoneNumberAdapter.toJson(writer, value.phoneNumber)
    writer.name("role")
    stringAdapter.toJson(writer, value.role)
    writer.name("username")
    stringAdapter.toJson(writer, value.username)
    writer.endObject()
  }
}
