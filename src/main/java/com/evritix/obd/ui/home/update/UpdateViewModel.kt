/*
 * Holds the LiveData and Retrofit calls for changing a tracker: a multipart update of its details,
 * an image upload and a delete. Each call posts loading, then posts one result when the enqueued
 * request ends. The update and the upload share addState and the response mapping in
 * addDeviceCallback. The delete reports through deleteState with an identical mapping. A result
 * counts as success only when the HTTP call succeeds and the body carries code 602.
 */
package com.evritix.obd.ui.home.update

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evritix.obd.api.RetrofitClient
import com.evritix.obd.network.error.ErrorHandler
import com.evritix.obd.network.error.ResponseModel
import com.evritix.obd.session.SessionStore
import com.evritix.obd.ui.add.models.AddDeviceModel
import com.evritix.obd.ui.base.DataLoader
import com.evritix.obd.util.DistanceFormatter
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import android.net.Uri

class UpdateViewModel : ViewModel() {


    /**
     * Written by both addDevice and uploadDeviceImage, so a value here does not show which call
     * produced it. UpdateDeviceImageFragment observes it for the upload.
     */
    val addState: MutableLiveData<DataLoader<String>> = MutableLiveData()

    val deleteState: MutableLiveData<DataLoader<String>> = MutableLiveData()

    /**
     * Sends deleteVehicle for the current tracker, or "NA" when there is none. Every outcome goes
     * to deleteState, not to addState.
     */
    fun deleteDevice() {

        // postValue works from any thread. If the result is posted before the main thread
        // dispatches this loading value, observers receive only the result.
        deleteState.postValue(DataLoader.loading())

        // Sends the IMEI of the tracker held in SessionStore at call time, or the literal "NA"
        // when there is none.
        RetrofitClient.getApiService().deleteVehicle(
            SessionStore.INSTANCE.trackersData.value?.imei?:"NA"
        ).enqueue(object : Callback<ResponseModel<Any>> {

            override fun onFailure(call: Call<ResponseModel<Any>>, t: Throwable) {

                // A transport failure has no server message, so only a code taken from the
                // Throwable is passed.
                deleteState.postValue(
                    DataLoader.error(
                        ErrorHandler.errorCode(
                            t
                        ), null
                    )
                )
            }

            override fun onResponse(
                call: Call<ResponseModel<Any>>,
                response: Response<ResponseModel<Any>>
            ) {

                // There are three error shapes. An HTTP success with a body code other than 602
                // gives code 1111 and the body message. An empty body gives the HTTP status and
                // reason. An HTTP error gives its status and the message pulled from the error
                // body.
                if (response.isSuccessful) {

                    response.body()?.run {

                        deleteState.postValue(
                            if (this.code == 602) {
                                // A null message becomes an empty string.
                                DataLoader.successWithData(this.message.orEmpty())

                            } else {
                                DataLoader.error(1111, this.message)
                            }
                        )

                    } ?: deleteState.postValue(
                        DataLoader.error(
                            response.code(),
                            response.message()
                        )
                    )
                } else {

                    deleteState.postValue(
                        DataLoader.error(
                            response.code(),
                            ErrorHandler.extractErrorMessage(
                                response
                            )
                        )
                    )
                }
            }
        })
    }


    /**
     * A new callback is made for each call. It maps results the same way as deleteDevice,
     * but into addState.
     */
    private fun addDeviceCallback() =

        object : Callback<ResponseModel<Any>> {

            override fun onFailure(call: Call<ResponseModel<Any>>, t: Throwable) {

                addState.postValue(
                    DataLoader.error(
                        ErrorHandler.errorCode(
                            t
                        ), null
                    )
                )
            }

            override fun onResponse(
                call: Call<ResponseModel<Any>>,
                response: Response<ResponseModel<Any>>
            ) {

                if (response.isSuccessful) {

                    response.body()?.run {

                        addState.postValue(
                            if (this.code == 602) {
                                DataLoader.successWithData(this.message.orEmpty())

                            } else {
                                DataLoader.error(1111, this.message)
                            }
                        )

                    } ?: addState.postValue(
                        DataLoader.error(
                            response.code(),
                            response.message()
                        )
                    )
                } else {

                    addState.postValue(
                        DataLoader.error(
                            response.code(),
                            ErrorHandler.extractErrorMessage(
                                response
                            )
                        )
                    )
                }
            }
        }

    /**
     * Every field is forced with !!, so each must be non-null before this is called. Each one
     * becomes a text part with DistanceFormatter.INSTANCE.multipartMediaType.
     */
    fun addDevice(deviceData: AddDeviceModel) {

        addState.postValue(DataLoader.loading())

        RetrofitClient.getApiService().updateVehicle(
            deviceData.name!!.toRequestBody(DistanceFormatter.INSTANCE.multipartMediaType),
            deviceData.type!!.toRequestBody(DistanceFormatter.INSTANCE.multipartMediaType),
            deviceData.maker!!.toRequestBody(DistanceFormatter.INSTANCE.multipartMediaType),
            deviceData.model!!.toRequestBody(DistanceFormatter.INSTANCE.multipartMediaType),
            deviceData.productDate!!.toRequestBody(DistanceFormatter.INSTANCE.multipartMediaType),
            deviceData.licPlate!!.toRequestBody(DistanceFormatter.INSTANCE.multipartMediaType),
            deviceData.color!!.toRequestBody(DistanceFormatter.INSTANCE.multipartMediaType),
            deviceData.driverName!!.toRequestBody(DistanceFormatter.INSTANCE.multipartMediaType),
            deviceData.imei!!.toRequestBody(DistanceFormatter.INSTANCE.multipartMediaType),
            deviceData.username!!.toRequestBody(DistanceFormatter.INSTANCE.multipartMediaType),
            deviceData.geofenceAlert!!.toRequestBody(DistanceFormatter.INSTANCE.multipartMediaType),
            deviceData.usageLimitAlert!!.toRequestBody(DistanceFormatter.INSTANCE.multipartMediaType),
            deviceData.overspeedAlert!!.toRequestBody(DistanceFormatter.INSTANCE.multipartMediaType),
            deviceData.overspeedLimit!!.toRequestBody(DistanceFormatter.INSTANCE.multipartMediaType),
            deviceData.overIAQAlert!!.toRequestBody(DistanceFormatter.INSTANCE.multipartMediaType),
            deviceData.carSeatAlert!!.toRequestBody(DistanceFormatter.INSTANCE.multipartMediaType),
            deviceData.wifiPower!!.toRequestBody(DistanceFormatter.INSTANCE.multipartMediaType),
            deviceData.wifiName!!.toRequestBody(DistanceFormatter.INSTANCE.multipartMediaType),
            deviceData.wifiPwd!!.toRequestBody(DistanceFormatter.INSTANCE.multipartMediaType),
            null
        ).enqueue(addDeviceCallback())
    }

    /**
     * A null logoImg still sends the request, with the IMEI part and a null icon part.
     */
    fun uploadDeviceImage(logoImg: String?, imei: String) {

        var icon: MultipartBody.Part? = null
        if (logoImg != null) {
            val path = Uri.fromFile(File(logoImg)).path
            if (path != null) {
                val file = File(Uri.fromFile(File(logoImg)).path!!)
                // Form field "icon" carries the file's own name, such as IMG_<millis>.png from the
                // fragment's saved crop. OkHttp reads the file from disk when the body is written.
                icon = MultipartBody.Part.createFormData(
                    "icon",
                    file.name,
                    file.asRequestBody(DistanceFormatter.INSTANCE.pngMediaType)
                )
            }
        }

        addState.postValue(DataLoader.loading())

        // The IMEI goes as a text part, and the reply is mapped into addState the same way as for
        // addDevice.
        RetrofitClient.getApiService().addVehicleImage(
            imei.toRequestBody(DistanceFormatter.INSTANCE.multipartMediaType),
            icon
        ).enqueue(addDeviceCallback())
    }
}
