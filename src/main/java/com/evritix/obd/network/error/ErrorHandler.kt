/*
 * Turns failed network calls into values the UI can use: extractErrorMessage parses a Retrofit
 * error body with the shared Moshi instance into ResponseModel and returns its message, while
 * errorCode maps a Throwable to a numeric code.
 */
package com.evritix.obd.network.error

import com.evritix.obd.api.SharedClientHolder
import com.squareup.moshi.Types
import retrofit2.HttpException
import retrofit2.Response
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

object ErrorHandler {

    fun extractErrorMessage(response: Response<*>): String? = try {
        val jsonAdapter = SharedClientHolder.getMoshi().adapter<ResponseModel<Any>>(
            Types.newParameterizedType(ResponseModel::class.java, Any::class.java))
        // A missing body becomes an empty string, so it and any malformed JSON end in the catch
        // and give null.
        val res = jsonAdapter.fromJson(response.errorBody()?.string() ?: "")
        res?.message
    } catch (e: Exception) {
        null
    }

    fun httpErrorCode(t: HttpException): Int {
        // Only 401 passes through; a 500, for example, becomes 1111.
        return if (t.code() == 401)
            t.code()
        else
            1111
    }

    // 9999 marks network failures, 1111 any other error
    fun errorCode(e: Throwable?): Int {
        return when (e) {
            is HttpException -> httpErrorCode(e)
            is SocketTimeoutException, is ConnectException, is UnknownHostException -> 9999
            else -> 1111
        }
    }
}
