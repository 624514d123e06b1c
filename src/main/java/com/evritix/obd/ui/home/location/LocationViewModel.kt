/*
 * Sends start and stop live-tracking commands for the current tracker and publishes each request's
 * progress and outcome through trackingState. Each call first sets loading, then one success
 * carrying the requested event or one error. The fragment reads these values to update its button,
 * its timer and its trackingState.
 */
package com.evritix.obd.ui.home.location

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evritix.obd.api.RetrofitClient
import com.evritix.obd.network.error.ErrorHandler
import com.evritix.obd.network.error.ResponseModel
import com.evritix.obd.session.SessionStore
import com.evritix.obd.ui.base.DataLoader
import com.evritix.obd.ui.home.location.models.LiveTrackingModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LocationViewModel : ViewModel() {
    /**
     * Written with value rather than postValue. Retrofit's enqueue delivers callbacks on the main
     * thread on Android, so these writes happen there.
     */
    val trackingState: MutableLiveData<DataLoader<TrackingEvent>> =
        MutableLiveData()

    private fun postTrackingRequest(
        event: TrackingEvent,
        data: LiveTrackingModel
    ) {
        trackingState.value = DataLoader.loading()

        // With no tracker loaded, the request still goes out, with "NA" as the imei.
        val imei: String = SessionStore.INSTANCE.trackersData.value?.imei ?: "NA"
        RetrofitClient.getApiService().sendLiveTrackingCommand(imei, data)
            .enqueue(object : Callback<ResponseModel<Any>> {
                override fun onResponse(
                    call: Call<ResponseModel<Any>>,
                    response: Response<ResponseModel<Any>>
                ) {
                    if (response.isSuccessful) {
                        response.body()?.let {
                            // A successful HTTP reply counts as success only when the body code is
                            // 602. Any other body code becomes error 1111 with the body's message.
                            if (it.code != 602)
                                trackingState.value =
                                    DataLoader.error(1111, it.message)
                            else
                                trackingState.value =
                                    DataLoader.successWithData(event)
                        } ?: run {
                            // A successful reply with no body is reported with the HTTP status
                            // code and status message.
                            trackingState.value = DataLoader.error(
                                response.code(),
                                response.message()
                            )
                        }
                    } else {
                        trackingState.value = DataLoader.error(
                            response.code(),
                            ErrorHandler.extractErrorMessage(response)
                        )
                    }
                }

                override fun onFailure(
                    call: Call<ResponseModel<Any>>,
                    t: Throwable
                ) {
                    // On a network or conversion failure, the code comes from ErrorHandler and no
                    // message is passed.
                    trackingState.value = DataLoader.error(
                        ErrorHandler.errorCode(t),
                        null
                    )
                }
            })
    }

    /**
     * Sends parameters "Start,10,10". A success carries TRACKING_STARTED, which starts the
     * fragment's auto-stop timer.
     */
    fun startTracking() {
        postTrackingRequest(
            TrackingEvent.TRACKING_STARTED,
            LiveTrackingModel(
                name = "RealtimeTracking",
                parameters = "Start,10,10"
            )
        )
    }

    /**
     * A success carries TRACKING_STOPPED, which the fragment uses to cancel the auto-stop and
     * reset the button.
     */
    fun stopTracking() {
        postTrackingRequest(
            TrackingEvent.TRACKING_STOPPED,
            LiveTrackingModel(
                name = "RealtimeTracking",
                parameters = "Stop"
            )
        )
    }
}
