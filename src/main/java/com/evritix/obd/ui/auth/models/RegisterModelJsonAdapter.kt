/*
 * Reads and writes RegisterModel JSON, handling one required field and one field with a default.
 * fromJson collects eight keys into local variables while a bit mask records whether verifymethod
 * appeared. It then calls RegisterModel's synthetic default-argument constructor through
 * reflection, looked up once and cached, so Kotlin's default of 2 applies when the key is absent.
 * toJson writes all eight names in a fixed order.
 */
package com.evritix.obd.ui.auth.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RegisterModelJsonAdapter(moshi: Moshi) : JsonAdapter<RegisterModel>() {
  /**
   * This order must match the when branches in fromJson: index 6 is phoneNumber and index 7 is
   * verifymethod.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("firstName", "lastName",
      "username", "password", "email", "countryCode", "phoneNumber", "verifymethod")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "firstName")

  /**
   * Primitive long and int adapters are used because phoneNumber and verifyMethod are non-null in
   * RegisterModel.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "phoneNumber")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "verifyMethod")

  @Volatile
  private var constructorRef: Constructor<RegisterModel>? = null

  override fun toString(): String = buildString(35) { append("GeneratedJsonAdapter(").append("RegisterModel").append(')') }

  override fun fromJson(reader: JsonReader): RegisterModel {
    var firstName: String? = null
    var lastName: String? = null
    var username: String? = null
    var password: String? = null
    var email: String? = null
    var countryCode: String? = null
    var phoneNumber: Long? = null
    // The 0 is only a placeholder. It reaches the model only if the verifymethod bit in mask0 has
    // been cleared.
    var verifymethod: Int? = 0
    // With all bits set, every parameter that has a default takes that default. Only bit 7 matters
    // here, since verifyMethod is RegisterModel's only parameter with a default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> firstName = stringAdapter.fromJson(reader)
        1 -> lastName = stringAdapter.fromJson(reader)
        2 -> username = stringAdapter.fromJson(reader)
        3 -> password = stringAdapter.fromJson(reader)
        4 -> email = stringAdapter.fromJson(reader)
        5 -> countryCode = stringAdapter.fromJson(reader)
        // An explicit null phoneNumber fails here, while a missing one fails later at
        // construction.
        6 -> phoneNumber = longAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("phoneNumber", "phoneNumber", reader)
        // Example: {"verifymethod":1} turns mask0 into -1 and not 0x80, which is 0xFFFFFF7F, so
        // the model gets 1. Without the key, mask0 stays -1 and the constructor substitutes 2.
        7 -> {
          verifymethod = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("verifyMethod",
              "verifymethod", reader)
          // Clear the default-value bit of the eighth constructor parameter.
          mask0 = mask0 and 0x00000080.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The signature lists the eight properties, then an int for the mask, then the marker type. It
    // must match what Kotlin generates for RegisterModel, or the lookup throws
    // NoSuchMethodException.
    val localConstructor = constructorRef ?:
        RegisterModel::class.java.getDeclaredConstructor(String::class.java, String::class.java,
            String::class.java, String::class.java, String::class.java, String::class.java,
            Long::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
    // The trailing null fills the marker parameter, which only serves to tell this constructor
    // apart from the public one.
    return localConstructor.newInstance(
        firstName,
        lastName,
        username,
        password,
        email,
        countryCode,
        phoneNumber ?: throw Util.missingProperty("phoneNumber", "phoneNumber", reader),
        verifymethod,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: RegisterModel?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("firstName")
    stringAdapter.toJson(writer, value.firstName)
    writer.name("lastName")
    stringAdapter.toJson(writer, value.lastName)
    writer.name("username")
    stringAdapter.toJson(writer, value.username)
    writer.name("password")
    stringAdapter.toJson(writer, value.password)
    writer.name("email")
    stringAdapter.toJson(writer, value.email)
    writer.name("countryCode")
    stringAdapter.toJson(writer, value.countryCode)
    writer.name("phoneNumber")
    longAdapter.toJson(writer, value.phoneNumber)
    // verifymethod is always written from the model's current value, so a default of 2 appears
    // explicitly in the output.
    writer.name("verifymethod")
    intAdapter.toJson(writer, value.verifyMethod)
    writer.endObject()
  }
}
