/*
 * Converts a single alert entry between a JSON object and AlertResponseModel.Data. Four string
 * fields share one nullable String adapter, and latitude and longitude share one nullable Double
 * adapter. fromJson matches keys by their index in options, skips unknown names, and leaves absent
 * or null fields as null. toJson writes all six keys in the same order as options.
 */
package com.evritix.obd.ui.home.alerts

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class AlertResponseModel_DataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AlertResponseModel.Data>() {
  /**
   * selectName returns these positions, 0 to 5, which fix which branch in fromJson fills which
   * field.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("alertDescription", "alertType", "latitude", "longitude",
      "reportedDate", "type")

  /**
   * This single adapter serves alertDescription, alertType, reportedDate and type.
   */
  private val stringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "alertDescription")

  /**
   * The boxed Double type lets a JSON null for a coordinate decode to null.
   */
  private val doubleAdapter: JsonAdapter<Double?> =
      moshi.adapter(Double::class.javaObjectType, emptySet(), "latitude")

  public override fun fromJson(reader: JsonReader): AlertResponseModel.Data {
    reader.beginObject()
    var alertDescription: String? = null
    var alertType: String? = null
    var latitude: Double? = null
    var longitude: Double? = null
    var reportedDate: String? = null
    var type: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> alertDescription = stringAdapter.fromJson(reader)
        1 -> alertType = stringAdapter.fromJson(reader)
        // Each coordinate is read independently, so one can be set while the other stays null.
        2 -> latitude = doubleAdapter.fromJson(reader)
        3 -> longitude = doubleAdapter.fromJson(reader)
        // reportedDate is kept as the raw string; no date parsing happens here.
        4 -> reportedDate = stringAdapter.fromJson(reader)
        5 -> type = stringAdapter.fromJson(reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"alertType":"X","extra":1} gives alertType "X", and the other five fields are null
    // once extra is skipped.
    return AlertResponseModel.Data(
        alertDescription = alertDescription,
        alertType = alertType,
        latitude = latitude,
        longitude = longitude,
        reportedDate = reportedDate,
        type = type
    )
  }

  public override fun toJson(writer: JsonWriter, value: AlertResponseModel.Data?) {
    // A null value is refused; callers writing nullable entries need the nullSafe() wrapper.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("alertDescription")
    stringAdapter.toJson(writer, value.alertDescription)
    writer.name("alertType")
    stringAdapter.toJson(writer, value.alertType)
    writer.name("latitude")
    doubleAdapter.toJson(writer, value.latitude)
    writer.name("longitude")
    doubleAdapter.toJson(writer, value.longitude)
    writer.name("reportedDate")
    stringAdapter.toJson(writer, value.reportedDate)
    writer.name("type")
    stringAdapter.toJson(writer, value.type)
    writer.endObject()
  }

  /**
   * The capacity 45 is the length of "GeneratedJsonAdapter(AlertResponseModel.Data)", which is 21
   * + 23 + 1.
   */
  public override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("AlertResponseModel.Data").append(')') }
}
