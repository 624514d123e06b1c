/*
 * Checks an IMEI with the server and publishes the answer as DataLoader states on imeiResult.
 * checkImei posts loading, enqueues validateDevice, and maps each outcome in the callback.
 * resetImeiResult clears the handled result.
 */
package com.evritix.obd.ui.add.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evritix.obd.api.RetrofitClient
import com.evritix.obd.network.error.ErrorHandler
import com.evritix.obd.network.error.ResponseModel
import com.evritix.obd.ui.base.DataLoader
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ImeiViewModel : ViewModel() {

    /**
     * The success value is the server's message text, not the whole response model.
     */
    val imeiResult = MutableLiveData<DataLoader<String?>>()

    fun checkImei(imei: String) {
        imeiResult.postValue(DataLoader.loading())
        RetrofitClient.getApiService().validateDevice(
            imei
        ).enqueue(
            object : Callback<ResponseModel<Any>> {
                override fun onResponse(call: Call<ResponseModel<Any>>, response: Response<ResponseModel<Any>>) {
                    if (response.isSuccessful()) {
                        val responseModel = response.body()
                        if (responseModel != null) {
                            // Unlike the device submission, a body code other than 602 still
                            // carries the server message with error 1111, so the screen can show
                            // why the IMEI was rejected.
                            imeiResult.postValue(
                                if (responseModel.code == 602)
                                    DataLoader.successWithData(responseModel.message)
                                else
                                    DataLoader.error(1111, responseModel.message)
                            )
                        } else {
                            // An empty 2xx body falls back to the HTTP status code and status
                            // message.
                            imeiResult.postValue(
                                DataLoader.error(
                                    response.code(),
                                    response.message()
                                )
                            )
                        }
                    } else {
                        imeiResult.postValue(
                            DataLoader.error(
                                response.code(),
                                ErrorHandler.extractErrorMessage(response)
                            )
                        )
                    }
                }

                // Network failures have no server message, so only ErrorHandler's code for the
                // throwable is posted.
                override fun onFailure(call: Call<ResponseModel<Any>>, t: Throwable) {
                    imeiResult.postValue(
                        DataLoader.error(
                            ErrorHandler.errorCode(t),
                            null
                        )
                    )
                }
            }
        )
    }

    /**
     * Resetting to stable keeps an observer that is attached again from replaying the last check.
     */
    fun resetImeiResult() {
        imeiResult.postValue(
            DataLoader.stable()
        )
    }

}
