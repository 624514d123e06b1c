/*
 * Fetches alerts for the session's tracker over a window from DateUtils.lastMonthTimestamp() to
 * currentTimestamp(). Every outcome is published as a DataLoader on alertsResult. loadAlerts posts
 * LOADING first, and then the Retrofit callback posts one SUCCESS or ERROR.
 */
package com.evritix.obd.ui.home.alerts

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evritix.obd.api.RetrofitClient
import com.evritix.obd.network.error.ErrorHandler
import com.evritix.obd.session.SessionStore
import com.evritix.obd.ui.base.DataLoader
import com.evritix.obd.util.recording.DateUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AlertsViewModel : ViewModel() {

    val alertsResult : MutableLiveData<DataLoader<List<AlertResponseModel.Data>>> = MutableLiveData()
    val errorResult : MutableLiveData<DataLoader<String>> = MutableLiveData()

    fun loadAlerts(){

        alertsResult.value = DataLoader.loading()

        val request = AlertRequestModel(DateUtils.lastMonthTimestamp(),DateUtils.currentTimestamp())
        RetrofitClient.getApiService().getTripAlerts(
            SessionStore.INSTANCE.trackersData.value?.imei ?: "NA",
            request,100)
            .enqueue(object : Callback<AlertResponseModel>{
                // Retrofit on Android runs these callbacks on the main thread, which is why value
                // can be assigned directly.
                override fun onResponse(call: Call<AlertResponseModel>, response: Response<AlertResponseModel>) {

                    if(response.isSuccessful){
                        // Inside apply, code, data and message are the response body's fields, not
                        // the HTTP status.
                        response.body()?.apply{
                            // 602 is the server's success code for this request
                            if(code ==602){
                                if(data.isNullOrEmpty()){
                                    // An empty or null list is reported as error 1000 with no
                                    // message, and the activity shows that as its alerts error
                                    // text.
                                    alertsResult.value = DataLoader.error(1000,null)
                                }else{
                                    alertsResult.value = DataLoader.successWithData(data)
                                }
                            }
                            else{
                                alertsResult.value = DataLoader.error(1111,message)
                            }
                        } ?:{
                            // A successful HTTP response with no body uses the HTTP status code
                            // and reason phrase. The trailing parentheses invoke this lambda
                            // immediately.
                            alertsResult.value = DataLoader.error(response.code(),response.message())
                        }()
                    }else{
                        alertsResult.value = DataLoader.error(response.code(),ErrorHandler.extractErrorMessage(response))
                    }
                }

                override fun onFailure(call: Call<AlertResponseModel>, t: Throwable) {
                    alertsResult.value = DataLoader.error(ErrorHandler.errorCode(t),null)
                }
            })
    }

}
