/*
 * Converts ResetPasswordModel to and from a JSON object with the keys email, newPassword and otp.
 * fromJson reads the object once, matching each key against options by index, and builds the model
 * only after endObject. toJson writes the three keys in a fixed order. One String adapter serves
 * all three fields.
 */
package com.evritix.obd.ui.auth.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ResetPasswordModelJsonAdapter(moshi: Moshi) : JsonAdapter<ResetPasswordModel>() {

    /**
     * The order here sets the indices that selectName returns: 0 for email, 1 for newPassword, 2
     * for otp, and -1 for any other key.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("email", "newPassword", "otp")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(), "email"
    )

    override fun fromJson(reader: JsonReader): ResetPasswordModel {
        reader.beginObject()

        var email: String? = null
        var newPassword: String? = null
        var otp: String? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for any of the three keys throws at once. If a key appears
                // twice, the last value wins.
                0 -> email = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "email", "email", reader
                )
                1 -> newPassword = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "newPassword", "newPassword", reader
                )
                2 -> otp = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "otp", "otp", reader
                )
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that never appeared leaves its variable null, so construction throws
        // missingProperty. For example, {"email":"a","otp":"1"} fails on newPassword.
        return ResetPasswordModel(
            email = email ?: throw Util.missingProperty("email", "email", reader),
            newPassword = newPassword ?: throw Util.missingProperty(
                "newPassword", "newPassword",
                reader
            ),
            otp = otp ?: throw Util.missingProperty("otp", "otp", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: ResetPasswordModel?) {
        // A null model is rejected rather than written; an adapter wrapped with nullSafe() accepts
        // it.
        if (value == null) {
            throw NullPointerException(
                "value was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        value.let {
            writer.beginObject()
            writer.name("email")
            stringAdapter.toJson(writer, it.email)
            writer.name("newPassword")
            stringAdapter.toJson(writer, it.newPassword)
            writer.name("otp")
            stringAdapter.toJson(writer, it.otp)
            writer.endObject()
        }
    }

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("ResetPasswordModel").append(')')
    }
}
