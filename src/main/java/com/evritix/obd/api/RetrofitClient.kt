/*
 * Builds one OkHttpClient and one Retrofit instance for the whole process. Every service obtained
 * from getApiService shares them. Requests pass through AuthInterceptor, and Moshi converts the
 * bodies.
 */
package com.evritix.obd.api

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.concurrent.TimeUnit

object RetrofitClient {
    private const val BASE_URL_SERVER = "https://obd-staging-api.example"

    // Configured but not attached to the client
    private val loggingInterceptor = HttpLoggingInterceptor()
        .apply { level = HttpLoggingInterceptor.Level.BODY }

    private val httpClient: OkHttpClient = OkHttpClient().newBuilder()
        .apply {
            addInterceptor(AuthInterceptor())
            // The read timeout is far longer than the connect timeout, so slow responses get up to
            // 150 s once connected.
            readTimeout(150, TimeUnit.SECONDS)
            connectTimeout(40, TimeUnit.SECONDS)
        }
        .build()

    private val retrofit = Retrofit.Builder()
        .addConverterFactory(MoshiConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .baseUrl(System.getProperty("obd.api.url") ?: BASE_URL_SERVER)
        .client(httpClient)
        .build()

    /**
     * Each call creates a new proxy, but all proxies share the same client and converters.
     */
    fun getApiService(): ApiService = retrofit.create(ApiService::class.java)
}
