/*
 * Converts GeoFenceModel to and from a JSON object with the keys name, latitude, longitude, radius
 * and geofenceType. fromJson matches each key by its index in options and reads the value through
 * the adapter built for it in init. It also keeps a bit mask recording which fields that have
 * defaults were present. It then builds the model through a constructor found by reflection once
 * and cached. toJson writes all five keys in a fixed order.
 */
package com.evritix.obd.ui.home.geofence

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Reads and writes GeoFenceModel as JSON. doubleAdapter is shared by all three Double fields, and
 * the options index order must match the branches in fromJson.
 */
class GeoFenceModelJsonAdapter(moshi: Moshi) : JsonAdapter<GeoFenceModel>() {
    private val options: JsonReader.Options
    private val nameAdapter: JsonAdapter<String>
    private val doubleAdapter: JsonAdapter<Double>
    private val geofenceTypeAdapter: JsonAdapter<String>
    /**
     * Caches the constructor found by reflection. It is volatile so other threads see it, and two
     * threads racing here only means the same lookup runs twice.
     */
    @Volatile
    private var constructorRef: Constructor<GeoFenceModel>? = null

    override fun fromJson(reader: JsonReader): GeoFenceModel {
        reader.beginObject()
        var name: String? = null
        var latitude: Double? = null
        var longitude: Double? = null
        // Starts at 0.0 only so that some value can be passed. When radius is absent its mask bit
        // stays set, and the constructor uses the model's own default instead.
        var radius: Double? = 0.0
        var geofenceType: String? = null
        // Holds one bit per constructor parameter, all set at first. A set bit makes Kotlin's
        // default-arguments constructor ignore the passed value and use that parameter's default.
        var mask: Int = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // There is no null check here, so a null or absent name reaches the constructor as
                // null.
                0 -> name = nameAdapter.fromJson(reader)
                1 -> {
                    latitude = doubleAdapter.fromJson(reader)
                    if (latitude == null) {
                        throw Util.unexpectedNull("latitude", "latitude", reader)
                    }
                }
                2 -> {
                    longitude = doubleAdapter.fromJson(reader)
                    if (longitude == null) {
                        throw Util.unexpectedNull("longitude", "longitude", reader)
                    }
                }
                3 -> {
                    radius = doubleAdapter.fromJson(reader)
                    if (radius == null) {
                        throw Util.unexpectedNull("radius", "radius", reader)
                    }
                    // Clears bit 3 (value 8), the position of the radius parameter, so the value
                    // just read is used. With both radius and geofenceType present, the mask ends
                    // at -1 with 8 and 16 cleared, which is -25.
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> {
                    geofenceType = geofenceTypeAdapter.fromJson(reader)
                    if (geofenceType == null) {
                        throw Util.unexpectedNull("geofenceType", "geofenceType", reader)
                    }
                    mask = mask and 0xffffffef.toInt()
                }
            }
        }
        reader.endObject()
        var localConstructor: Constructor<GeoFenceModel>? = constructorRef
        if (localConstructor == null) {
            // Lists the five property types, followed by the mask and the marker type that the
            // default-arguments constructor takes as extra parameters.
            val parameterTypes: Array<Class<*>> = arrayOf(
                String::class.java,
                java.lang.Double.TYPE,
                java.lang.Double.TYPE,
                java.lang.Double.TYPE,
                String::class.java,
                Integer.TYPE,
                Util.DEFAULT_CONSTRUCTOR_MARKER!!
            )
            val foundConstructor = GeoFenceModel::class.java.getDeclaredConstructor(*parameterTypes)
            constructorRef = foundConstructor
            localConstructor = foundConstructor
        }
        // latitude and longitude have no default, so if either key was absent the call fails here
        // with missingProperty. The trailing null fills the marker slot.
        return localConstructor.newInstance(
            name, latitude
                ?: throw Util.missingProperty("latitude", "latitude", reader), longitude ?: throw Util.missingProperty(
                "longitude", "longitude", reader
            ), radius, geofenceType, mask, null
        )
    }

    /**
     * Writes every key, even when name is null, in the same order as options.
     */
    override fun toJson(writer: JsonWriter, value: GeoFenceModel?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        nameAdapter.toJson(writer, value.name)
        writer.name("latitude")
        doubleAdapter.toJson(writer, value.latitude)
        writer.name("longitude")
        doubleAdapter.toJson(writer, value.longitude)
        writer.name("radius")
        doubleAdapter.toJson(writer, value.radius)
        writer.name("geofenceType")
        geofenceTypeAdapter.toJson(writer, value.geofenceType)
        writer.endObject()
    }

    init {
        options = JsonReader.Options.of(
            "name",
            "latitude",
            "longitude",
            "radius",
            "geofenceType"
        )

        nameAdapter = moshi.adapter(
            String::class.java, emptySet(), "name"
        )
        // This one Double adapter serves latitude, longitude and radius, even though it is
        // requested under the field name latitude.
        doubleAdapter = moshi.adapter(
            Double::class.java, emptySet(), "latitude"
        )
        geofenceTypeAdapter = moshi.adapter(
            String::class.java, emptySet(), "geofenceType"
        )
    }

    /**
     * Gives the adapter a fixed label that names the model type.
     */
    override fun toString(): String {
        return buildString(35) {
            append("GeneratedJsonAdapter(").append("GeoFenceModel").append(')')
        }
    }

}
