/*
 * Converts AboutDeviceResponseModel.Payload to and from a JSON object with capitalised keys, using
 * Moshi's streaming API. Two delegates, fetched once from Moshi, cover all five fields. The boxed
 * Int adapter handles Available and FirmwareSize, and the String adapter handles FirmwareHash,
 * FirmwareURL and Version. fromJson gathers values into locals by option index and builds the
 * Payload only after the object closes. toJson writes the same five keys in a fixed order.
 */
package com.evritix.obd.ui.home.about

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AboutDeviceResponseModel_PayloadJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AboutDeviceResponseModel.Payload>() {
  /**
   * Index in this list equals the when branch in fromJson: 0 Available through 4 Version.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("Available", "FirmwareHash", "FirmwareSize", "FirmwareURL", "Version")

  /**
   * Shared by Available and FirmwareSize. The boxed type keeps null representable.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "available")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "firmwareHash")

  override fun toString(): String = buildString(54) {
      append("GeneratedJsonAdapter(").append("AboutDeviceResponseModel.Payload").append(')') }


  override fun fromJson(reader: JsonReader): AboutDeviceResponseModel.Payload {
    var available: Int? = null
    var firmwareHash: String? = null
    var firmwareSize: Int? = null
    var firmwareURL: String? = null
    var version: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // If a key appears twice, the later value wins, because each match simply reassigns its
      // local.
      when (reader.selectName(options)) {
        0 -> available = nullableIntAdapter.fromJson(reader)
        1 -> firmwareHash = nullableStringAdapter.fromJson(reader)
        2 -> firmwareSize = nullableIntAdapter.fromJson(reader)
        3 -> firmwareURL = nullableStringAdapter.fromJson(reader)
        4 -> version = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // No field is required, so an empty object {} produces a Payload whose fields are all null.
    return AboutDeviceResponseModel.Payload(
        available = available,
        firmwareHash = firmwareHash,
        firmwareSize = firmwareSize,
        firmwareURL = firmwareURL,
        version = version,
    )
  }

  override fun toJson(writer: JsonWriter, value: AboutDeviceResponseModel.Payload?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("Available")
    nullableIntAdapter.toJson(writer, value.available)
    writer.name("FirmwareHash")
    nullableStringAdapter.toJson(writer, value.firmwareHash)
    writer.name("FirmwareSize")
    nullableIntAdapter.toJson(writer, value.firmwareSize)
    writer.name("FirmwareURL")
    nullableStringAdapter.toJson(writer, value.firmwareURL)
    writer.name("Version")
    nullableStringAdapter.toJson(writer, value.version)
    writer.endObject()
  }
}
