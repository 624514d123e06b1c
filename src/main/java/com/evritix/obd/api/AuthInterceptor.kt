/*
 * Adds SessionStore's access token as the Authorization header on every request. When a response
 * comes back 401 or 403 while a token is stored, it posts SESSION_EXPIRED to SessionStore's
 * sessionEvents. The response is always returned to the caller unchanged.
 */
package com.evritix.obd.api

import com.evritix.obd.session.SessionEvent
import com.evritix.obd.session.SessionStore
import okhttp3.Interceptor
import okhttp3.Response

class AuthInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {

        // Rebuilds the URL without changes, so the request keeps its original address.
        val url = chain.request().url.newBuilder().build()

        val requestBuilder = chain.request().newBuilder().url(url)

        requestBuilder.addHeader("Authorization", SessionStore.INSTANCE.accessToken ?: "")

        val response = chain.proceed(requestBuilder.build())

        // A request sent with a token and rejected with 401 or 403 ends the session
        if (!SessionStore.INSTANCE.accessToken.isNullOrEmpty() &&
            (response.code == 401 || response.code == 403)
        ) {
            SessionStore.INSTANCE.sessionEvents.postValue(SessionEvent.SESSION_EXPIRED)

        }
        return response
    }



}
