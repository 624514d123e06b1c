/*
 * Fetches firmware details for a device IMEI and publishes the outcome through liveData as a
 * DataLoader state. loadAboutDevice first sets a loading state, then enqueues an asynchronous
 * checkFirmwareVersion request. The callback replaces the loading state with either success or an
 * error. Observers should therefore see loading, then one result for each call.
 */
package com.evritix.obd.ui.home.about

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evritix.obd.api.RetrofitClient
import com.evritix.obd.network.error.ErrorHandler
import com.evritix.obd.network.error.ResponseModel
import com.evritix.obd.ui.base.DataLoader
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AboutDeviceViewModel : ViewModel() {
    val liveData = MutableLiveData<DataLoader<AboutDeviceResponseModel>>()

    fun loadAboutDevice(imei: String) {
        // value is set directly rather than posted, so this must run on the main thread.
        liveData.value = DataLoader.loading()
        RetrofitClient
            .getApiService()
            .checkFirmwareVersion(AboutDeviceModel(imei))
            .enqueue(object : Callback<ResponseModel<AboutDeviceResponseModel>> {
                override fun onResponse(
                    call: Call<ResponseModel<AboutDeviceResponseModel>>,
                    response: Response<ResponseModel<AboutDeviceResponseModel>>
                ) {
                    if (response.isSuccessful) {
                        val responseBody = response.body()
                        // A 2xx response with no body or null data falls back to the HTTP status.
                        // For example, a 200 with null data gives error(200, response.message()).
                        if (responseBody?.data != null) {
                            // Only code 602 counts as success; any other code is reported as error 1111
                            if (responseBody.code == 602) {
                                liveData.value = DataLoader.successWithData(responseBody.data)
                            } else {
                                liveData.value = DataLoader.error(
                                    1111,
                                    responseBody.message
                                )
                            }
                        } else {
                            liveData.value = DataLoader.error(response.code(), response.message())
                        }
                    } else {
                        // For a non-2xx response, the state carries the HTTP code and the message
                        // ErrorHandler extracts from the error response.
                        liveData.value =
                            DataLoader.error(
                                response.code(), ErrorHandler
                                    .extractErrorMessage(response)
                            )
                    }
                }

                override fun onFailure(call: Call<ResponseModel<AboutDeviceResponseModel>>, t: Throwable) {
                    // A transport failure carries no message, only the code ErrorHandler derives
                    // from the throwable.
                    liveData.value =
                        DataLoader.error(ErrorHandler.errorCode(t), null)
                }
            })
    }
}
