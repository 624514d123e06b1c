/*
 * Sends geofence create and radius-update requests through the Retrofit API service and reports
 * each outcome as a DataLoader<String> on one LiveData. Each call first posts a loading state, and
 * then its enqueued callback posts exactly one success or error state. Both methods post to the
 * same LiveData, so observers see results in the order the requests finish, not the order they
 * were sent.
 */
package com.evritix.obd.ui.home.geofence

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evritix.obd.session.SessionStore
import com.evritix.obd.api.RetrofitClient
import com.evritix.obd.network.error.ErrorHandler
import com.evritix.obd.network.error.ResponseModel
import com.evritix.obd.ui.base.DataLoader
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GeoFenceViewModel : ViewModel() {
    private val responseLiveData = MutableLiveData<DataLoader<String>>()

    fun addGeoFence(data: GeoFenceModel) {
        // postValue coalesces values, so if the result is posted before the main thread handles
        // this loading value, observers may only ever see the result.
        responseLiveData.postValue(DataLoader.loading())

        RetrofitClient.getApiService().createGeofence(data)
            .enqueue(object : Callback<ResponseModel<Any>> {

                override fun onFailure(
                    call: Call<ResponseModel<Any>>,
                    t: Throwable
                ) {
                    // Transport failures reach onFailure and carry only a code that
                    // ErrorHandler.errorCode derives from the throwable, with a null message.
                    responseLiveData.postValue(DataLoader.error(
                        ErrorHandler.errorCode(t),
                        null
                    ))
                }

                override fun onResponse(
                    call: Call<ResponseModel<Any>>,
                    response: Response<ResponseModel<Any>>
                ) {
                    if (response.isSuccessful) {
                        val body = response.body()

                        if (body != null) {
                            // An HTTP 2xx is not enough on its own, because only a body code of
                            // 602 counts as success, and that case also posts true to the
                            // session's logged-in LiveData. Any other body code becomes an error
                            // with code 1111 and the body's message. For example, a 200 reply
                            // whose body code is 400 is reported as error 1111.
                            when (body.code) {
                                602 -> {
                                    SessionStore.INSTANCE.getLoggedIn().postValue(true)
                                    // A missing message becomes an empty string, so the success
                                    // value is never null.
                                    responseLiveData.postValue(
                                        DataLoader.successWithData(body.message.orEmpty()))
                                }

                                else -> {
                                    responseLiveData.postValue(DataLoader.error(
                                        code = 1111,
                                        message = body.message
                                    ))
                                }
                            }
                        } else {
                            // A 2xx reply with no body reports the HTTP status and reason phrase
                            // instead.
                            responseLiveData.postValue(
                                DataLoader.error(
                                    code = response.code(),
                                    message = response.message()
                                ))
                        }

                    } else {
                        // Non-2xx replies keep the HTTP status code and take their message from
                        // the error body through ErrorHandler.
                        responseLiveData.postValue(
                            DataLoader.error(
                                code = response.code(),
                                message = ErrorHandler
                                    .extractErrorMessage(response)
                            ))
                    }
                }
            })
    }

    /**
     * Follows the same flow and result mapping as addGeoFence, but sends only the radius, wrapped
     * in UpdateGeofenceModel, for the geofence named by geoFenceId.
     */
    fun updateGeoFence(geoFenceId: String, radius: Double) {
        responseLiveData.postValue(DataLoader.loading())

        RetrofitClient.getApiService().updateGeofence(geoFenceId, UpdateGeofenceModel(radius))
            .enqueue(object : Callback<ResponseModel<Any>> {

                override fun onFailure(
                    call: Call<ResponseModel<Any>>,
                    t: Throwable
                ) {
                    responseLiveData.postValue(DataLoader.error(
                        ErrorHandler.errorCode(t),
                        null
                    ))
                }

                override fun onResponse(
                    call: Call<ResponseModel<Any>>,
                    response: Response<ResponseModel<Any>>
                ) {
                    if (response.isSuccessful) {
                        val body = response.body()

                        if (body != null) {
                            when (body.code) {
                                602 -> {
                                    SessionStore.INSTANCE.getLoggedIn().postValue(true)
                                    responseLiveData.postValue(
                                        DataLoader.successWithData(body.message.orEmpty()))
                                }

                                else -> {
                                    responseLiveData.postValue(DataLoader.error(
                                        code = 1111,
                                        message = body.message
                                    ))
                                }
                            }
                        } else {
                            responseLiveData.postValue(
                                DataLoader.error(
                                    code = response.code(),
                                    message = response.message()
                                ))
                        }

                    } else {
                        responseLiveData.postValue(
                            DataLoader.error(
                                code = response.code(),
                                message = ErrorHandler
                                    .extractErrorMessage(response)
                            ))
                    }
                }
            })
    }


    /**
     * Returns the mutable LiveData itself, so callers can also post to it.
     */
    fun getResponseLiveData(): MutableLiveData<DataLoader<String>> {
        return responseLiveData
    }

}
