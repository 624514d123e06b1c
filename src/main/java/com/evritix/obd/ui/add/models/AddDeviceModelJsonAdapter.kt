/*
 * Translates an AddDeviceModel to and from a flat JSON object with nineteen string-valued keys. To
 * read, it walks the object once and matches each key by its position in a fixed name table. It
 * keeps each value in a local and builds the model from those locals at the end. To write, it
 * emits the same keys in the same order and spelling, so output from toJson reads back through
 * fromJson. Both directions share one String adapter, which is taken from the Moshi instance at
 * construction.
 */
package com.evritix.obd.ui.add.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AddDeviceModelJsonAdapter(moshi: Moshi) : JsonAdapter<AddDeviceModel>() {
  /**
   * The index of each name here is what selectName returns, so the order must match the
   * when-branches in fromJson; moving one name shifts every branch after it. Matching is exact, so
   * a key sent as "carSeatAlert" returns -1 and is skipped, which leaves carSeatAlert null.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("imei",
      "CarSeatAlert", "color", "driverName", "GeofenceAlert", "licPlate", "maker", "model", "name",
      "OverIAQAlert", "OverspeedAlert", "OverspeedLimit", "productDate", "type", "UsageLimitAlert",
      "username", "wifiName", "wifiPower", "wifiPwd")

  /**
   * Every property is a String, so this single adapter handles all nineteen fields in both
   * directions.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "imei")

  /**
   * A key missing from the input leaves its local null. A key that appears twice overwrites the
   * first value, so the last one wins.
   */
  override fun fromJson(reader: JsonReader): AddDeviceModel? {
    var imei: String? = null
    var carSeatAlert: String? = null
    var color: String? = null
    var driverName: String? = null
    var geofenceAlert: String? = null
    var licPlate: String? = null
    var maker: String? = null
    var model: String? = null
    var name: String? = null
    var overIAQAlert: String? = null
    var overspeedAlert: String? = null
    var overspeedLimit: String? = null
    var productDate: String? = null
    var type: String? = null
    var usageLimitAlert: String? = null
    var username: String? = null
    var wifiName: String? = null
    var wifiPower: String? = null
    var wifiPwd: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName consumes the name only when it is in options. For any other name it returns -1
      // and leaves the name in place, which is why the -1 branch must skip the name before
      // skipping its value.
      when (reader.selectName(options)) {
        0 -> imei = stringAdapter.fromJson(reader)
        1 -> carSeatAlert = stringAdapter.fromJson(reader)
        2 -> color = stringAdapter.fromJson(reader)
        3 -> driverName = stringAdapter.fromJson(reader)
        4 -> geofenceAlert = stringAdapter.fromJson(reader)
        5 -> licPlate = stringAdapter.fromJson(reader)
        6 -> maker = stringAdapter.fromJson(reader)
        7 -> model = stringAdapter.fromJson(reader)
        8 -> name = stringAdapter.fromJson(reader)
        9 -> overIAQAlert = stringAdapter.fromJson(reader)
        10 -> overspeedAlert = stringAdapter.fromJson(reader)
        11 -> overspeedLimit = stringAdapter.fromJson(reader)
        12 -> productDate = stringAdapter.fromJson(reader)
        13 -> type = stringAdapter.fromJson(reader)
        14 -> usageLimitAlert = stringAdapter.fromJson(reader)
        15 -> username = stringAdapter.fromJson(reader)
        16 -> wifiName = stringAdapter.fromJson(reader)
        17 -> wifiPower = stringAdapter.fromJson(reader)
        18 -> wifiPwd = stringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue discards the whole value, even a nested object or array, so the loop resumes
          // at the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // No key is required, so an empty object {} yields a model whose properties are all null.
    return AddDeviceModel(
        imei = imei,
        carSeatAlert = carSeatAlert,
        color = color,
        driverName = driverName,
        geofenceAlert = geofenceAlert,
        licPlate = licPlate,
        maker = maker,
        model = model,
        name = name,
        overIAQAlert = overIAQAlert,
        overspeedAlert = overspeedAlert,
        overspeedLimit = overspeedLimit,
        productDate = productDate,
        type = type,
        usageLimitAlert = usageLimitAlert,
        username = username,
        wifiName = wifiName,
        wifiPower = wifiPower,
        wifiPwd = wifiPwd
    )
  }

  override fun toJson(writer: JsonWriter, value: AddDeviceModel?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys go out with the same casing options uses for reading; for example, value.geofenceAlert
    // is written under "GeofenceAlert". Changing the spelling on only one side breaks the round
    // trip.
    writer.beginObject()
    writer.name("imei")
    stringAdapter.toJson(writer, value.imei)
    writer.name("CarSeatAlert")
    stringAdapter.toJson(writer, value.carSeatAlert)
    writer.name("color")
    stringAdapter.toJson(writer, value.color)
    writer.name("driverName")
    stringAdapter.toJson(writer, value.driverName)
    writer.name("GeofenceAlert")
    stringAdapter.toJson(writer, value.geofenceAlert)
    writer.name("licPlate")
    stringAdapter.toJson(writer, value.licPlate)
    writer.name("maker")
    stringAdapter.toJson(writer, value.maker)
    writer.name("model")
    stringAdapter.toJson(writer, value.model)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("OverIAQAlert")
    stringAdapter.toJson(writer, value.overIAQAlert)
    writer.name("OverspeedAlert")
    stringAdapter.toJson(writer, value.overspeedAlert)
    writer.name("OverspeedLimit")
    stringAdapter.toJson(writer, value.overspeedLimit)
    writer.name("productDate")
    stringAdapter.toJson(writer, value.productDate)
    writer.name("type")
    stringAdapter.toJson(writer, value.type)
    writer.name("UsageLimitAlert")
    stringAdapter.toJson(writer, value.usageLimitAlert)
    writer.name("username")
    stringAdapter.toJson(writer, value.username)
    writer.name("wifiName")
    stringAdapter.toJson(writer, value.wifiName)
    writer.name("wifiPower")
    stringAdapter.toJson(writer, value.wifiPower)
    writer.name("wifiPwd")
    stringAdapter.toJson(writer, value.wifiPwd)
    writer.endObject()
  }

  /**
   * The 36 only presizes the builder; the result is the fixed text
   * GeneratedJsonAdapter(AddDeviceModel).
   */
  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("AddDeviceModel").append(')') }
}
