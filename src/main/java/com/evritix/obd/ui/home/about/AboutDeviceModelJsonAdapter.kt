/*
 * Reads and writes AboutDeviceModel as JSON for Moshi. fromJson scans the object by name, records
 * in a bit mask which constructor parameters were absent, and builds the model through the
 * defaults-aware constructor, which it looks up on first use and caches. toJson writes both fields
 * in a fixed order and rejects a null model.
 */
package com.evritix.obd.ui.home.about

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AboutDeviceModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AboutDeviceModel>() {

    private val options: JsonReader.Options = JsonReader.Options.of("imei", "deviceId")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "imei")

    private val deviceIdAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "deviceId")

    override fun fromJson(reader: JsonReader): AboutDeviceModel {
        var imei: String? = null
        var deviceId: String? = null
        // Every bit starts set, meaning use the default; clearing bit 1 marks deviceId as
        // supplied. {"imei":"x"} leaves -1, so deviceId becomes CF130, while adding "deviceId":"y"
        // turns the mask into -3 and keeps "y".
        var mask0 = -1
        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // imei is nullable, so an explicit null and a missing key both leave it null.
                0 -> imei = stringAdapter.fromJson(reader)
                1 -> {
                    deviceId = deviceIdAdapter.fromJson(reader)
                    // An explicit JSON null is rejected because deviceId is non-null; only a
                    // missing key gets the default.
                    if (deviceId == null) {
                        throw Util.unexpectedNull("deviceId", "deviceId", reader)
                    }
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // This constructor takes both fields, the mask and a marker; later calls reuse the cached
        // instance instead of looking it up again.
        val localConstructor: Constructor<AboutDeviceModel> = this.constructorCache ?:
        AboutDeviceModel::class.java.getDeclaredConstructor(String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            .also { this.constructorCache = it }
        return localConstructor.newInstance(
            imei,
            deviceId,
            mask0,
            null
        )
    }

    /**
     * Both keys are always written, with imei written as JSON null when it is null.
     */
    override fun toJson(writer: JsonWriter, value: AboutDeviceModel?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("imei")
        stringAdapter.toJson(writer, value.imei)

        writer.name("deviceId")
        deviceIdAdapter.toJson(writer, value.deviceId)

        writer.endObject()
    }

    @Volatile
    private var constructorCache: Constructor<AboutDeviceModel>? = null

    override fun toString(): String = buildString(38) {
            append("GeneratedJsonAdapter(").append("AboutDeviceModel").append(')')
        }
}
