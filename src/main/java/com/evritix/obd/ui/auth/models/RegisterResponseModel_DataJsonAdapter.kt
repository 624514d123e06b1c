/*
 * Converts the user record inside the registration reply to and from JSON with Moshi. fromJson
 * collects each of the fourteen keys into a local variable and builds Data only after the object
 * closes. Three fields are required: a JSON null for one of them fails as soon as it is read,
 * while a missing key fails only at that final step. Unknown keys are skipped, and for a repeated
 * key the last value wins. toJson writes every field in a fixed order.
 */
package com.evritix.obd.ui.auth.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.`internal`.Util.missingProperty
import com.squareup.moshi.`internal`.Util.unexpectedNull

internal class RegisterResponseModel_DataJsonAdapter(moshi: Moshi) :
    JsonAdapter<RegisterResponseModel.Data>() {
  /**
   * The index selectName returns is the key's position here, so 4 means _id and 13 means username;
   * reordering this list needs the same change in the when branches of fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("countryCode",  "email",
      "fcmNotification",  "fullName",  "_id",  "isActive",  "organization",  "otpValidity",
      "phoneNumber",  "position",  "reportingTo",  "role",  "status",  "username")

  /**
   * One nullable String adapter serves all eight optional text fields; the name argument only
   * labels lookup errors.
   */
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "countryCode")

  private val fcmNotificationAdapter: JsonAdapter<List<Any>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Any::class.java), emptySet(), "fcmNotification")

  private val isActiveAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isActive")

  /**
   * Typed non-null so that organization and position read as String, but a JSON null still comes
   * back as null here and is turned into an error by fromJson.
   */
  private val requiredStringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "organization")

  private val phoneNumberAdapter: JsonAdapter<Long?> =
      moshi.adapter(Long::class.javaObjectType, emptySet(), "phoneNumber")

  /**
   * With the Any type, Moshi reads reportingTo as plain JSON values: objects become maps, arrays
   * become lists and numbers become Double.
   */
  private val reportingToAdapter: JsonAdapter<Any?> = moshi.adapter(Any::class.java, emptySet(),
      "reportingTo")

  /**
   * 48 is the exact result length: 21 for the prefix, 26 for RegisterResponseModel.Data and 1 for
   * the parenthesis.
   */
  override fun toString(): String = buildString(48) {
      append("GeneratedJsonAdapter(").append("RegisterResponseModel.Data").append(')')
      }

  override fun fromJson(reader: JsonReader): RegisterResponseModel.Data {
    var countryCode: String? = null
    var email: String? = null
    // Every local starts null, including those for the required fields, so after the loop a null
    // one means that key never appeared.
    var fcmNotification: List<Any>? = null
    var fullName: String? = null
    var id: String? = null
    var isActive: Boolean? = null
    var organization: String? = null
    var otpValidity: String? = null
    var phoneNumber: Long? = null
    var position: String? = null
    var reportingTo: Any? = null
    var role: String? = null
    var status: String? = null
    var username: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> countryCode = stringAdapter.fromJson(reader)
        1 -> email = stringAdapter.fromJson(reader)
        // An explicit null for fcmNotification, organization or position throws JsonDataException
        // at that key, before the rest of the object is read.
        2 -> {
          fcmNotification = fcmNotificationAdapter.fromJson(reader) ?:
              throw unexpectedNull("fcmNotification", "fcmNotification", reader)
        }
        3 -> fullName = stringAdapter.fromJson(reader)
        4 -> id = stringAdapter.fromJson(reader)
        5 -> isActive = isActiveAdapter.fromJson(reader)
        6 -> {
          organization = requiredStringAdapter.fromJson(reader) ?:
              throw unexpectedNull("organization", "organization", reader)
        }
        7 -> otpValidity = stringAdapter.fromJson(reader)
        8 -> phoneNumber = phoneNumberAdapter.fromJson(reader)
        9 -> {
          position = requiredStringAdapter.fromJson(reader) ?: throw unexpectedNull("position",
              "position", reader)
        }
        10 -> reportingTo = reportingToAdapter.fromJson(reader)
        11 -> role = stringAdapter.fromJson(reader)
        12 -> status = stringAdapter.fromJson(reader)
        13 -> username = stringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"organization":"A","position":"B","fcmNotification":[]} gives a Data with those
    // three set and all others null; dropping "position" makes its elvis below throw
    // missingProperty naming that key.
    return RegisterResponseModel.Data(
        countryCode = countryCode,
        email = email,
        fcmNotification = fcmNotification ?: throw missingProperty("fcmNotification",
            "fcmNotification", reader),
        fullName = fullName,
        id = id,
        isActive = isActive,
        organization = organization ?: throw missingProperty("organization", "organization", reader),
        otpValidity = otpValidity,
        phoneNumber = phoneNumber,
        position = position ?: throw missingProperty("position", "position", reader),
        reportingTo = reportingTo,
        role = role,
        status = status,
        username = username
    )
  }

  override fun toJson(writer: JsonWriter, value: RegisterResponseModel.Data?) {
    // Null field values are written normally, but a null Data itself is rejected; nullSafe() on
    // this adapter is how to allow it.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Every key is written, nulls included; whether a null value's name appears in the output
    // depends on the writer's serializeNulls setting.
    writer.name("countryCode")
    stringAdapter.toJson(writer, value.countryCode)
    writer.name("email")
    stringAdapter.toJson(writer, value.email)
    writer.name("fcmNotification")
    fcmNotificationAdapter.toJson(writer, value.fcmNotification)
    writer.name("fullName")
    stringAdapter.toJson(writer, value.fullName)
    writer.name("_id")
    stringAdapter.toJson(writer, value.id)
    writer.name("isActive")
    isActiveAdapter.toJson(writer, value.isActive)
    writer.name("organization")
    requiredStringAdapter.toJson(writer, value.organization)
    writer.name("otpValidity")
    stringAdapter.toJson(writer, value.otpValidity)
    writer.name("phoneNumber")
    phoneNumberAdapter.toJson(writer, value.phoneNumber)
    writer.name("position")
    requiredStringAdapter.toJson(writer, value.position)
    writer.name("reportingTo")
    reportingToAdapter.toJson(writer, value.reportingTo)
    writer.name("role")
    stringAdapter.toJson(writer, value.role)
    writer.name("status")
    stringAdapter.toJson(writer, value.status)
    writer.name("username")
    stringAdapter.toJson(writer, value.username)
    writer.endObject()
  }
}
