/*
 * Converts a single geofence entry between JSON and GeoFenceResponseModel.Doc. Four nested
 * adapters, fetched from Moshi at construction, cover the eleven properties: one String adapter
 * shared by createdAt, geofenceType, _id, name, owner and updatedAt; one Double adapter for
 * latitude, longitude and radius; one Boolean adapter; and the Location adapter. Reading fills
 * local variables and builds the Doc only after the whole object has been consumed.
 */
package com.evritix.obd.ui.home.geofence

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import kotlin.collections.emptySet

class GeoFenceResponseModel_DocJsonAdapter(
  moshi: Moshi
) : JsonAdapter<GeoFenceResponseModel.Doc>() {
  /**
   * The JSON key _id maps to the id property. The position of each name is the index handled in
   * fromJson, so inserting a name shifts every branch after it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("createdAt", "geofenceType",
      "_id", "isDeleted", "latitude", "location", "longitude", "name", "owner", "radius",
      "updatedAt")
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "createdAt")
  private val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "isDeleted")
  private val doubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "latitude")
  private val locationAdapter: JsonAdapter<GeoFenceResponseModel.Doc.Location?> =
      moshi.adapter(GeoFenceResponseModel.Doc.Location::class.java, emptySet(), "location")

  override fun fromJson(reader: JsonReader): GeoFenceResponseModel.Doc {
    reader.beginObject()
    var createdAt: String? = null
    var geofenceType: String? = null
    var id: String? = null
    var isDeleted: Boolean? = null
    var latitude: Double? = null
    var location: GeoFenceResponseModel.Doc.Location? = null
    var longitude: Double? = null
    var name: String? = null
    var owner: String? = null
    var radius: Double? = null
    var updatedAt: String? = null
    while (reader.hasNext()) {
      // For example, with {"_id":"a","extra":1}, _id hits branch 2, extra returns -1 and is
      // skipped with its value, and every other field stays null.
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> createdAt = stringAdapter.fromJson(reader)
        1 -> geofenceType = stringAdapter.fromJson(reader)
        2 -> id = stringAdapter.fromJson(reader)
        3 -> isDeleted = booleanAdapter.fromJson(reader)
        4 -> latitude = doubleAdapter.fromJson(reader)
        5 -> location = locationAdapter.fromJson(reader)
        6 -> longitude = doubleAdapter.fromJson(reader)
        7 -> name = stringAdapter.fromJson(reader)
        8 -> owner = stringAdapter.fromJson(reader)
        9 -> radius = doubleAdapter.fromJson(reader)
        10 -> updatedAt = stringAdapter.fromJson(reader)
      }
    }
    reader.endObject()
    // Every constructor parameter is nullable, so no key is required and an empty object gives a
    // Doc whose fields are all null.
    return GeoFenceResponseModel.Doc(
        createdAt = createdAt,
        geofenceType = geofenceType,
        id = id,
        isDeleted = isDeleted,
        latitude = latitude,
        location = location,
        longitude = longitude,
        name = name,
        owner = owner,
        radius = radius,
        updatedAt = updatedAt
    )
  }

  /**
   * Writes all eleven keys in the order of the options list, and id goes back out under the name
   * _id.
   */
  override fun toJson(writer: JsonWriter, value: GeoFenceResponseModel.Doc?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("createdAt")
    stringAdapter.toJson(writer, value.createdAt)
    writer.name("geofenceType")
    stringAdapter.toJson(writer, value.geofenceType)
    writer.name("_id")
    stringAdapter.toJson(writer, value.id)
    writer.name("isDeleted")
    booleanAdapter.toJson(writer, value.isDeleted)
    writer.name("latitude")
    doubleAdapter.toJson(writer, value.latitude)
    writer.name("location")
    locationAdapter.toJson(writer, value.location)
    writer.name("longitude")
    doubleAdapter.toJson(writer, value.longitude)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("owner")
    stringAdapter.toJson(writer, value.owner)
    writer.name("radius")
    doubleAdapter.toJson(writer, value.radius)
    writer.name("updatedAt")
    stringAdapter.toJson(writer, value.updatedAt)
    writer.endObject()
  }

  /**
   * 47 is the exact length: 21 for the prefix, 25 for the type name and 1 for the closing
   * parenthesis.
   */
  public override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("GeoFenceResponseModel.Doc").append(')')
  }
}
