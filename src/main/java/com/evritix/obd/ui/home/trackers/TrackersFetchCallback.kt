/*
 * Converts the outcome of the trackers request into a DataLoader and posts it to SessionStore's
 * trackersResult LiveData, which the trackers screen observes. A successful HTTP response with a
 * body counts as success only when the body's code is 602; any other code becomes error 1111 with
 * the body's message. An empty body, an HTTP error status and a transport failure each post an
 * error instead. postValue is used, so posting works from whichever thread the callback runs on.
 */
package com.evritix.obd.ui.home.trackers

import com.evritix.obd.network.error.ErrorHandler
import com.evritix.obd.session.SessionStore
import com.evritix.obd.ui.base.DataLoader
import com.evritix.obd.ui.home.models.TrackersResponseModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class TrackersFetchCallback : Callback<TrackersResponseModel?> {
    override fun onResponse(call: Call<TrackersResponseModel?>, response: Response<TrackersResponseModel?>) {
        if (response.isSuccessful()) {
            val trackersResponseModel = response.body()
            if (trackersResponseModel != null) {
                val loader = when (trackersResponseModel.code) {
                    // the server marks a successful tracker list with code 602
                    602 -> DataLoader.successWithData(trackersResponseModel)
                    else -> DataLoader.error(
                        1111,
                        trackersResponseModel.message
                    )
                }
                SessionStore.INSTANCE.trackersResult.postValue(loader)
            } else SessionStore.INSTANCE.trackersResult.postValue(
                DataLoader.error(
                    response.code(),
                    response.message()
                )
            )
        } else SessionStore.INSTANCE.trackersResult.postValue(
            DataLoader.error(
                response.code(),
                ErrorHandler.extractErrorMessage(response)
            )
        )
    }

    override fun onFailure(call: Call<TrackersResponseModel?>, t: Throwable) {
        // A failure carries only a code derived from the throwable, with no message.
        SessionStore.INSTANCE.trackersResult.postValue(DataLoader.error(ErrorHandler.errorCode(t), null))
    }
}
