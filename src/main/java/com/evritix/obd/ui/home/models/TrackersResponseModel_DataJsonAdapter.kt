/*
 * Converts one TrackersResponseModel.Data to and from JSON. Three shared adapters, for Int, String
 * and Double, cover all 27 properties. fromJson starts every local at null, fills the locals whose
 * keys appear, and builds the Data only after the closing brace. toJson writes the same 27 keys in
 * the same order as options, so the two methods agree on key spelling and casing.
 */
package com.evritix.obd.ui.home.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class TrackersResponseModel_DataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TrackersResponseModel.Data>() {
  /**
   * The position of each name is the branch number in fromJson. For example, "latitude" is 10 and
   * "stauts" is 19. Inserting a name shifts every later index, so the when branches must be
   * renumbered to match.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("alertCount", "BatteryLevel",
      "CarSeatAlert", "color", "driverName", "FuelLevel", "GeofenceAlert", "IAQAlert", "imei", "img",
      "latitude", "licPlate", "longitude", "maker", "model", "name", "OverspeedAlert",
      "OverspeedLimit", "productDate", "stauts", "type", "updateAt", "UsageLimitAlert",
      "VINNumber", "wifiName", "wifiPower", "wifiPwd")

  /**
   * This one Int adapter serves alertCount, BatteryLevel, FuelLevel and stauts. The "alertCount"
   * label only names the property in Moshi's lookup errors.
   */
  private val intAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "alertCount")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "carSeatAlert")

  /**
   * Only latitude and longitude are decimals. OverspeedLimit is read as a string.
   */
  private val doubleAdapter: JsonAdapter<Double?> =
      moshi.adapter(Double::class.javaObjectType, emptySet(), "latitude")

  /**
   * 48 is the exact length: 21 characters for "GeneratedJsonAdapter(", 26 for
   * "TrackersResponseModel.Data" and 1 for ')'.
   */
  override fun toString(): String = buildString(48) {
      append("GeneratedJsonAdapter(").append("TrackersResponseModel.Data").append(')') }

  /**
   * Every property is optional. An absent key leaves its local null, and a repeated key keeps its
   * last value.
   */
  override fun fromJson(reader: JsonReader): TrackersResponseModel.Data {
    var alertCount: Int? = null
    var batteryLevel: Int? = null
    var carSeatAlert: String? = null
    var color: String? = null
    var driverName: String? = null
    var fuelLevel: Int? = null
    var geofenceAlert: String? = null
    var iAQAlert: String? = null
    var imei: String? = null
    var img: String? = null
    var latitude: Double? = null
    var licPlate: String? = null
    var longitude: Double? = null
    var maker: String? = null
    var model: String? = null
    var name: String? = null
    var overspeedAlert: String? = null
    var overspeedLimit: String? = null
    var productDate: String? = null
    var status: Int? = null
    var type: String? = null
    var updateAt: String? = null
    var usageLimitAlert: String? = null
    var vINNumber: String? = null
    var wifiName: String? = null
    var wifiPower: String? = null
    var wifiPwd: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> alertCount = intAdapter.fromJson(reader)
        1 -> batteryLevel = intAdapter.fromJson(reader)
        2 -> carSeatAlert = stringAdapter.fromJson(reader)
        3 -> color = stringAdapter.fromJson(reader)
        4 -> driverName = stringAdapter.fromJson(reader)
        5 -> fuelLevel = intAdapter.fromJson(reader)
        6 -> geofenceAlert = stringAdapter.fromJson(reader)
        7 -> iAQAlert = stringAdapter.fromJson(reader)
        8 -> imei = stringAdapter.fromJson(reader)
        9 -> img = stringAdapter.fromJson(reader)
        // A JSON value such as 51.5 becomes a Double. An integer like 51 is read as 51.0.
        10 -> latitude = doubleAdapter.fromJson(reader)
        11 -> licPlate = stringAdapter.fromJson(reader)
        12 -> longitude = doubleAdapter.fromJson(reader)
        13 -> maker = stringAdapter.fromJson(reader)
        14 -> model = stringAdapter.fromJson(reader)
        15 -> name = stringAdapter.fromJson(reader)
        16 -> overspeedAlert = stringAdapter.fromJson(reader)
        17 -> overspeedLimit = stringAdapter.fromJson(reader)
        18 -> productDate = stringAdapter.fromJson(reader)
        // Index 19 is the "stauts" key. Its value is held in the local status and later passed as
        // the stauts argument.
        19 -> status = intAdapter.fromJson(reader)
        20 -> type = stringAdapter.fromJson(reader)
        21 -> updateAt = stringAdapter.fromJson(reader)
        22 -> usageLimitAlert = stringAdapter.fromJson(reader)
        23 -> vINNumber = stringAdapter.fromJson(reader)
        24 -> wifiName = stringAdapter.fromJson(reader)
        25 -> wifiPower = stringAdapter.fromJson(reader)
        26 -> wifiPwd = stringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue discards the whole value, nested objects and arrays included, so unknown
          // keys of any shape do not stop the parse.
          reader.skipValue()
        }
      }
    }
    // The loop has already read or skipped every key, so this only consumes the object's closing
    // brace.
    reader.endObject()
    // Named arguments tie each local to its property, so the order of this call does not depend on
    // the order of options.
    return TrackersResponseModel.Data(
        alertCount = alertCount,
        batteryLevel = batteryLevel,
        carSeatAlert = carSeatAlert,
        color = color,
        driverName = driverName,
        fuelLevel = fuelLevel,
        geofenceAlert = geofenceAlert,
        iAQAlert = iAQAlert,
        imei = imei,
        img = img,
        latitude = latitude,
        licPlate = licPlate,
        longitude = longitude,
        maker = maker,
        model = model,
        name = name,
        overspeedAlert = overspeedAlert,
        overspeedLimit = overspeedLimit,
        productDate = productDate,
        stauts = status,
        type = type,
        updateAt = updateAt,
        usageLimitAlert = usageLimitAlert,
        vINNumber = vINNumber,
        wifiName = wifiName,
        wifiPower = wifiPower,
        wifiPwd = wifiPwd
    )
  }

  override fun toJson(writer: JsonWriter, value: TrackersResponseModel.Data?) {
    // A null Data cannot be written directly. Callers needing JSON null must wrap the adapter with
    // nullSafe().
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Null properties are passed to the nullable adapters. Moshi then writes a JSON null or drops
    // the key, depending on the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("alertCount")
    intAdapter.toJson(writer, value.alertCount)
    writer.name("BatteryLevel")
    intAdapter.toJson(writer, value.batteryLevel)
    writer.name("CarSeatAlert")
    stringAdapter.toJson(writer, value.carSeatAlert)
    writer.name("color")
    stringAdapter.toJson(writer, value.color)
    writer.name("driverName")
    stringAdapter.toJson(writer, value.driverName)
    writer.name("FuelLevel")
    intAdapter.toJson(writer, value.fuelLevel)
    writer.name("GeofenceAlert")
    stringAdapter.toJson(writer, value.geofenceAlert)
    writer.name("IAQAlert")
    stringAdapter.toJson(writer, value.iAQAlert)
    writer.name("imei")
    stringAdapter.toJson(writer, value.imei)
    writer.name("img")
    stringAdapter.toJson(writer, value.img)
    writer.name("latitude")
    doubleAdapter.toJson(writer, value.latitude)
    writer.name("licPlate")
    stringAdapter.toJson(writer, value.licPlate)
    writer.name("longitude")
    doubleAdapter.toJson(writer, value.longitude)
    writer.name("maker")
    stringAdapter.toJson(writer, value.maker)
    writer.name("model")
    stringAdapter.toJson(writer, value.model)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("OverspeedAlert")
    stringAdapter.toJson(writer, value.overspeedAlert)
    writer.name("OverspeedLimit")
    stringAdapter.toJson(writer, value.overspeedLimit)
    writer.name("productDate")
    stringAdapter.toJson(writer, value.productDate)
    // The key is written as "stauts", the same spelling fromJson reads, so output from toJson
    // parses back to the same values.
    writer.name("stauts")
    intAdapter.toJson(writer, value.stauts)
    writer.name("type")
    stringAdapter.toJson(writer, value.type)
    writer.name("updateAt")
    stringAdapter.toJson(writer, value.updateAt)
    writer.name("UsageLimitAlert")
    stringAdapter.toJson(writer, value.usageLimitAlert)
    writer.name("VINNumber")
    stringAdapter.toJson(writer, value.vINNumber)
    writer.name("wifiName")
    stringAdapter.toJson(writer, value.wifiName)
    writer.name("wifiPower")
    stringAdapter.toJson(writer, value.wifiPower)
    writer.name("wifiPwd")
    stringAdapter.toJson(writer, value.wifiPwd)
    writer.endObject()
  }
}
