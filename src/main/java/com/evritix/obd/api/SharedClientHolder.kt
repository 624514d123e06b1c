/*
 * Holds one Moshi instance, built on the first getMoshi call and reused afterwards.
 */
package com.evritix.obd.api

import com.squareup.moshi.Moshi

object SharedClientHolder {
    private val moshiClient by lazy { Moshi.Builder().build() }
    fun getMoshi(): Moshi {
        return moshiClient
    }
}
