/*
 * Converts DiagnosticsResponseModel to and from JSON with Moshi. It matches keys by their position
 * in a fixed options list and hands each value to a string or boxed-integer adapter obtained from
 * the Moshi instance. Reading accepts keys in any order and leaves absent ones null, while writing
 * emits all nine keys in a fixed order.
 */
package com.evritix.obd.ui.home.diagnostics

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class DiagnosticsResponseModelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DiagnosticsResponseModel>() {
  /**
   * The position of each name here is the branch number used in fromJson, for example "RPM" at
   * index 5, so this list and the when branches must stay in the same order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("DateTime", "DiagTroubleCode",
      "EngineTemp", "FuelLevel", "MILStatus", "RPM", "Speed", "Supported", "VIN Number")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "dateTime")

  /**
   * Int::class.javaObjectType asks for the boxed Integer type, matching the nullable Int
   * properties.
   */
  private val integerAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "engineTemp")

  override fun fromJson(reader: JsonReader): DiagnosticsResponseModel {
    var dateTime: String? = null
    var diagTroubleCode: String? = null
    var engineTemp: Int? = null
    var fuelLevel: Int? = null
    var mILStatus: Int? = null
    var rPM: Int? = null
    var speed: Int? = null
    var supported: String? = null
    var vINNumber: String? = null
    reader.beginObject()
    // selectName returns the matched index, or -1 for any other key; if a key appears twice, the
    // later value overwrites the earlier one.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> dateTime = stringAdapter.fromJson(reader)
        1 -> diagTroubleCode = stringAdapter.fromJson(reader)
        2 -> engineTemp = integerAdapter.fromJson(reader)
        3 -> fuelLevel = integerAdapter.fromJson(reader)
        4 -> mILStatus = integerAdapter.fromJson(reader)
        5 -> rPM = integerAdapter.fromJson(reader)
        6 -> speed = integerAdapter.fromJson(reader)
        7 -> supported = stringAdapter.fromJson(reader)
        8 -> vINNumber = stringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The unknown key's value is discarded too, whatever its type, so the reader is left at
          // the next name.
          reader.skipValue()
        }
      }
    }
    // endObject succeeds only once every pair in the object has been consumed.
    reader.endObject()
    return DiagnosticsResponseModel(
        dateTime = dateTime,
        diagTroubleCode = diagTroubleCode,
        engineTemp = engineTemp,
        fuelLevel = fuelLevel,
        mILStatus = mILStatus,
        rPM = rPM,
        speed = speed,
        supported = supported,
        vINNumber = vINNumber
    )
  }

  override fun toJson(writer: JsonWriter, value: DiagnosticsResponseModel?) {
    // A null model cannot be written by this adapter itself; null output needs the adapter wrapped
    // with nullSafe().
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // The names written here must match the options list, so that output reads back through
    // fromJson.
    writer.beginObject()
    writer.name("DateTime")
    stringAdapter.toJson(writer, value.dateTime)
    writer.name("DiagTroubleCode")
    stringAdapter.toJson(writer, value.diagTroubleCode)
    writer.name("EngineTemp")
    integerAdapter.toJson(writer, value.engineTemp)
    writer.name("FuelLevel")
    integerAdapter.toJson(writer, value.fuelLevel)
    writer.name("MILStatus")
    integerAdapter.toJson(writer, value.mILStatus)
    writer.name("RPM")
    integerAdapter.toJson(writer, value.rPM)
    writer.name("Speed")
    integerAdapter.toJson(writer, value.speed)
    writer.name("Supported")
    stringAdapter.toJson(writer, value.supported)
    writer.name("VIN Number")
    stringAdapter.toJson(writer, value.vINNumber)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(${"DiagnosticsResponseModel"})"
}
