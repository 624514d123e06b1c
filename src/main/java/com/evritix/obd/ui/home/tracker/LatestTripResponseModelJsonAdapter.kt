/*
 * Reads and writes LatestTripResponseModel with Moshi. fromJson walks the object's names, matches
 * each one against a fixed option table and hands its value to an adapter for that field's type.
 * toJson writes the four keys in a fixed order. Trips go through a list adapter obtained from
 * Moshi for the Trip type, which is how parsing reaches nested trips and their points.
 */
package com.evritix.obd.ui.home.tracker

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class LatestTripResponseModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LatestTripResponseModel>() {
  /**
   * selectName returns an index into this table, so the order must match the when branches in
   * fromJson: 0 code, 1 message, 2 success, 3 trip.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("code", "message", "success",
      "trip")

  private val codeAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "code")

  private val messageAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, emptySet(), "message")

  private val successAdapter: JsonAdapter<Boolean?> = moshi.adapter<Boolean?>(Boolean::class.javaObjectType, emptySet(), "success")

  private val tripListAdapter: JsonAdapter<List<LatestTripResponseModel.Trip>?> = moshi.adapter<List<LatestTripResponseModel.Trip>?>(Types.newParameterizedType(List::class.java, LatestTripResponseModel.Trip::class.java), emptySet(), "trip")

  public override fun fromJson(reader: JsonReader): LatestTripResponseModel {
    reader.beginObject()
    // Every field starts null. A key missing from the JSON leaves its field null, and a key that
    // appears twice keeps its last value.
    var code: Int? = null
    var message: String? = null
    var success: Boolean? = null
    var trip: List<LatestTripResponseModel.Trip>? = null

    while (reader.hasNext()) {//hasNext()
      when (reader.selectName(options)) {//selectName(options)
        0 -> code = codeAdapter.fromJson(reader)
        1 -> message = messageAdapter.fromJson(reader)
        2 -> success = successAdapter.fromJson(reader)
        3 -> trip = tripListAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()//skipName()
          // skipValue discards the whole value, including any nested object or array, so the
          // reader stays lined up for the next name.
          reader.skipValue()//skipValue()
        }
      }
    }
    reader.endObject()//endObject()
    return LatestTripResponseModel(
        code = code,
        message = message,
        success = success,
        trip = trip
    )
  }

  public override fun toJson(writer: JsonWriter, value: LatestTripResponseModel?) {
    // Only the top-level value must be non-null; null fields inside it are passed on to their own
    // adapters.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Null fields are still written by name. Whether they show up as JSON null depends on the
    // writer's serializeNulls setting.
    writer.name("code")
    codeAdapter.toJson(writer, value.code)
    writer.name("message")
    messageAdapter.toJson(writer, value.message)
    writer.name("success")
    successAdapter.toJson(writer, value.success)
    writer.name("trip")
    tripListAdapter.toJson(writer, value.trip)
    writer.endObject()
  }

  /**
   * Returns a fixed label that names the model type; 45 is only the builder's starting capacity.
   */
  public override fun toString(): String = buildString(45) {//GeneratedJsonAdapter(LatestTripResponseModel)
        append("GeneratedJsonAdapter(").append("LatestTripResponseModel").append(')')
      }
}
