/*
 * Converts the location object inside a geofence entry to and from
 * GeoFenceResponseModel.Doc.Location. That object carries only a coordinates array of numbers, and
 * the list adapter for it comes from Moshi once, at construction.
 */
package com.evritix.obd.ui.home.geofence

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import kotlin.collections.emptySet

class GeoFenceResponseModel_Doc_LocationJsonAdapter(
  moshi: Moshi
) : JsonAdapter<GeoFenceResponseModel.Doc.Location>() {
  private val options: JsonReader.Options = JsonReader.Options.of("coordinates")
  private val coordinatesAdapter: JsonAdapter<List<Double>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Double::class.javaObjectType), emptySet(), "coordinates")

  override fun fromJson(reader: JsonReader): GeoFenceResponseModel.Doc.Location {
    reader.beginObject()
    var coordinates: List<Double>? = null
    while (reader.hasNext()) {
      // Any key other than coordinates is skipped, so an object without it yields a Location whose
      // coordinates are null.
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> coordinates = coordinatesAdapter.fromJson(reader)
      }
    }
    reader.endObject()
    return GeoFenceResponseModel.Doc.Location(
        coordinates = coordinates
    )
  }

  /**
   * A null Location is rejected; otherwise the one key is always written.
   */
  override fun toJson(writer: JsonWriter, value: GeoFenceResponseModel.Doc.Location?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("coordinates")
    coordinatesAdapter.toJson(writer, value.coordinates)
    writer.endObject()
  }

  /**
   * 56 equals 21 for the prefix, 34 for the type name and 1 for the parenthesis.
   */
  public override fun toString(): String = buildString(56) {
      append("GeneratedJsonAdapter(").append("GeoFenceResponseModel.Doc.Location").append(')')
  }
}
