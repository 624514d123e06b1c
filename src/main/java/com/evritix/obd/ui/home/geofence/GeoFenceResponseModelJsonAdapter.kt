/*
 * Reads and writes GeoFenceResponseModel as a JSON object with the keys docs, limit, page, pages
 * and total. The nested adapters are fetched from Moshi once, in the constructor: a list adapter
 * whose elements are handled by the Doc adapter, and one Int adapter reused for all four numbers.
 */
package com.evritix.obd.ui.home.geofence

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import kotlin.collections.emptySet

class GeoFenceResponseModelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<GeoFenceResponseModel>() {
  /**
   * The index of each name here is what selectName returns, and it must match the branches in
   * fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("docs", "limit", "page",
      "pages", "total")
  private val docsAdapter: JsonAdapter<List<GeoFenceResponseModel.Doc>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, GeoFenceResponseModel.Doc::class.java), emptySet(), "docs")
  private val intAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "limit")

  override fun fromJson(reader: JsonReader): GeoFenceResponseModel {
    reader.beginObject()
    var docs: List<GeoFenceResponseModel.Doc>? = null
    var limit: Int? = null
    var page: Int? = null
    var pages: Int? = null
    var total: Int? = null
    while (reader.hasNext()) {
      // Unknown keys are skipped together with their values, a key seen twice keeps the last
      // value, and a key never seen stays null.
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> docs = docsAdapter.fromJson(reader)
        1 -> limit = intAdapter.fromJson(reader)
        2 -> page = intAdapter.fromJson(reader)
        3 -> pages = intAdapter.fromJson(reader)
        4 -> total = intAdapter.fromJson(reader)
      }
    }
    reader.endObject()
    return GeoFenceResponseModel(
        docs = docs,
        limit = limit,
        page = page,
        pages = pages,
        total = total
    )
  }

  /**
   * Rejects a null model instead of writing JSON null; otherwise it writes all five keys in the
   * same fixed order.
   */
  override fun toJson(writer: JsonWriter, value: GeoFenceResponseModel?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("docs")
    docsAdapter.toJson(writer, value.docs)
    writer.name("limit")
    intAdapter.toJson(writer, value.limit)
    writer.name("page")
    intAdapter.toJson(writer, value.page)
    writer.name("pages")
    intAdapter.toJson(writer, value.pages)
    writer.name("total")
    intAdapter.toJson(writer, value.total)
    writer.endObject()
  }

  /**
   * 43 is the exact length of the text: 21 for the prefix, 21 for the class name and 1 for the
   * parenthesis.
   */
  public override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("GeoFenceResponseModel").append(')')
  }
}
