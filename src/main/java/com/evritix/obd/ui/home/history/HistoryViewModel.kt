/*
 * Loads the trip history for a date range and publishes the outcome through tripsLiveData.
 * fetchTrips first sets a loading state, then sends the tracker's IMEI from the session, with both
 * dates, to the paging endpoint. The response becomes either a success holding the trip list or an
 * error carrying the HTTP status or one of two fixed codes. Observers therefore see loading
 * followed by one result per call.
 */
package com.evritix.obd.ui.home.history

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evritix.obd.api.RetrofitClient
import com.evritix.obd.network.error.ErrorHandler
import com.evritix.obd.session.SessionStore
import com.evritix.obd.ui.base.DataLoader
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HistoryViewModel : ViewModel() {
    val tripsLiveData =
        MutableLiveData<DataLoader<List<HistoryResponseModel.Data.Trip>>>()

    fun fetchTrips(startDate: String, endDate: String) {
        tripsLiveData.value = DataLoader.loading()

        val data = SessionStore.INSTANCE.trackersData.value
        // With no tracker data in the session the request still goes out, with "NA" as the IMEI.
        val imei: String = data?.imei ?: "NA"

        val historyModel = HistoryModel(imei, startDate, endDate)
        // Retrofit's enqueue runs these callbacks on the Android main thread, which setValue
        // requires.
        RetrofitClient.getApiService().getTripHistoryPaging(historyModel, 100)
            .enqueue(object : Callback<HistoryResponseModel?> {
                override fun onResponse(call: Call<HistoryResponseModel?>, response: Response<HistoryResponseModel?>) {
                    if (response.isSuccessful) {
                        val historyResponse = response.body()
                        if (historyResponse != null) {
                            // 602 marks a successful history response
                            if (historyResponse.code == 602) {
                                val data = historyResponse.data

                                if (data != null) {
                                    tripsLiveData.setValue(
                                        DataLoader.successWithData(data.trip)
                                    )
                                } else {
                                    // Handler for no data
                                    tripsLiveData.setValue(
                                        DataLoader.error(1010, null)
                                    )
                                }

                            } else {
                                // Handler for error
                                tripsLiveData.setValue(
                                    DataLoader.error(1111, historyResponse.message)
                                )
                            }
                        } else {
                            // A successful status with an empty body is reported with that HTTP
                            // status and its message.
                            tripsLiveData.setValue(
                                DataLoader.error(response.code(), response.message())
                            )
                        }
                    } else {
                        // Non-2xx replies, such as 404, keep their status code and carry the
                        // message that ErrorHandler extracts.
                        tripsLiveData.setValue(
                            DataLoader.error(
                                response.code(),
                                ErrorHandler.extractErrorMessage(response)
                            )
                        )
                    }
                }

                override fun onFailure(call: Call<HistoryResponseModel?>, t: Throwable) {
                    // Network or conversion failures end up here; only a code is passed, so the
                    // error has no message.
                    val errCode = ErrorHandler.errorCode(t)
                    tripsLiveData.value = DataLoader.error(errCode, null)
                }
            })
    }
}
