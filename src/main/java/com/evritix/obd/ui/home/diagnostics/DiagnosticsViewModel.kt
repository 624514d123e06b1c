/*
 * Loads diagnostics for one IMEI through the Retrofit API service and publishes each stage on
 * diagnosticsLiveData as a DataLoader value: first loading, then success or an error. Every load
 * overwrites the same LiveData, so observers see only the latest state.
 */
package com.evritix.obd.ui.home.diagnostics

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evritix.obd.api.RetrofitClient
import com.evritix.obd.network.error.ErrorHandler
import com.evritix.obd.network.error.ResponseModel
import com.evritix.obd.ui.base.DataLoader
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DiagnosticsViewModel : ViewModel() {

    val diagnosticsLiveData: MutableLiveData<DataLoader<ResponseModel<DiagnosticsResponseModel>>> =
        MutableLiveData()

    fun loadDiagnostics(imei: String) {
        // Loading is set synchronously before the asynchronous call, so the UI updates before any
        // response arrives.
        diagnosticsLiveData.value = DataLoader.loading()
        RetrofitClient.getApiService().getObdiiDiagnostics(imei).enqueue(object :
            Callback<ResponseModel<DiagnosticsResponseModel>?> {
            // Setting value directly relies on Retrofit delivering callbacks on the Android main
            // thread.
            override fun onResponse(
                call: Call<ResponseModel<DiagnosticsResponseModel>?>,
                response: Response<ResponseModel<DiagnosticsResponseModel>?>
            ) {
                if (response.isSuccessful) {
                    val result = response.body()
                    if (result != null) {
                        // A 2xx response still needs body code 602 to count as success; any other
                        // body code becomes error 1111 with the body's message.
                        if (result.code == 602) {
                            diagnosticsLiveData.value = DataLoader.successWithData(result)
                        } else {
                            diagnosticsLiveData.value = DataLoader.error(1111, result.message)
                        }
                    } else {
                        // A 2xx response with no body reports the HTTP status code and message.
                        diagnosticsLiveData.value = DataLoader.error(response.code(), response.message())
                    }
                } else {
                    diagnosticsLiveData.value = DataLoader.error(
                        response.code(),
                        ErrorHandler.extractErrorMessage(response)
                    )
                }
            }

            override fun onFailure(
                call: Call<ResponseModel<DiagnosticsResponseModel>?>,
                t: Throwable
            ) {
                // Transport or parsing failures carry only a code derived by ErrorHandler and no
                // message.
                diagnosticsLiveData.value = DataLoader.error(
                    ErrorHandler.errorCode(t), null
                )
            }
        })
    }
}
