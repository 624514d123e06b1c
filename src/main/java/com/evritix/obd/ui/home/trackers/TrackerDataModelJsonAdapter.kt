package com.evritix.obd.ui.home.trackers

import com.evritix.obd.ui.home.models.TrackersResponseModel
import f.c.a.f_2
import f.c.a.k_2
import f.c.a.q
import f.c.a.t
import f.c.a.w.b

class TrackerDataModelJsonAdapter(moshi: t) : f_2<TrackerDataModel>() {
  /**
   * The order of these names sets the indices 0, 1 and 2 matched in the when below.
   */
  private val options: k_2.a = k_2.a.a("viewType", "trackerBackground",
      "data")

  private val intAdapter: f_2<Int> = moshi.f(Int::class.java, emptySet(),
      "viewType")

  private val nullableIntAdapter: f_2<Int?> = moshi.f(Int::class.javaObjectType,
      emptySet(), "trackerBackground")

  private val dataAdapter: f_2<TrackersResponseModel.Data?> =
      moshi.f(TrackersResponseModel.Data::class.java, emptySet(), "data")

  /**
   * The capacity 38 is the exact length of "GeneratedJsonAdapter(TrackerDataModel)": 21 + 16 + 1.
   */
  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("TrackerDataModel").append(')') }

  override fun b(reader: k_2): TrackerDataModel {
    var viewType: Int? = null
    var trackerBackground: Int? = null
    var data: TrackersResponseModel.Data? = null

    reader.b()
    // A repeated name overwrites the earlier value, so the last occurrence wins.
    while (reader.m()) {
      when (reader.g0(options)) {
        // An explicit null for viewType throws here; an absent viewType throws at construction
        // below.
        0 -> viewType =
            intAdapter.b(reader) ?: throw b.t("viewType", "viewType", reader)
        // trackerBackground and data may be null or absent and stay null.
        1 -> trackerBackground = nullableIntAdapter.b(reader)
        2 -> data = dataAdapter.b(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.k0()
          reader.l0()
        }
      }
    }
    reader.e()
    // viewType is checked here because it may never have been read.
    return TrackerDataModel(
        viewType = viewType ?: throw b.l("viewType", "viewType", reader),
        trackerBackground = trackerBackground,
        data = data
    )
  }

  override fun h(writer: q, value: TrackerDataModel?) {
    // Only non-null values are written; null must be handled by the caller.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.b()
    writer.H("viewType")
    intAdapter.h(writer, value.viewType)
    writer.H("trackerBackground")
    nullableIntAdapter.h(writer, value.trackerBackground)
    writer.H("data")
    dataAdapter.h(writer, value.data)
    writer.h()
  }
}
