/*
 * Sends a new device to the server as a multipart request and publishes the outcome as DataLoader
 * states. submitDevice turns each text field of an AddDeviceModel into a request part and
 * optionally attaches an image file. It posts loading, enqueues the createVehicle call, and later
 * posts success or error from the Retrofit callback. resetSubmitResult returns the LiveData to its
 * stable state once a result has been handled.
 */
package com.evritix.obd.ui.add.viewmodels

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evritix.obd.api.RetrofitClient
import com.evritix.obd.network.error.ErrorHandler
import com.evritix.obd.network.error.ResponseModel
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

class AddDeviceViewModel : ViewModel() {


    /**
     * Updated only through postValue, so the Retrofit callbacks can set it from any thread.
     */
    val submitResult = MutableLiveData<DataLoader<ResponseModel<Any>?>>()

    fun submitDevice(image: String?, deviceData: AddDeviceModel) {
        // No image path means no "icon" part; the request is still sent with a null part.
        val imagePart: MultipartBody.Part? = if (image != null) {
            val fileUri = Uri.fromFile(File(image))
            // The path is taken from the file Uri; if it is null, the image is dropped instead of
            // failing.
            if (fileUri.path != null) {
                val file = File(Uri.fromFile(File(image)).path!!)
                val requestFile = file.asRequestBody(DistanceFormatter.INSTANCE.getPngMediaType())
                // The part is sent under the form name "icon", with the local file name and the
                // PNG media type.
                MultipartBody.Part.createFormData("icon", file.name, requestFile)
            } else {
                null
            }
        } else {
            null
        }

        // Loading is posted before the call is built, so observers see it even when the response
        // comes back quickly.
        submitResult.postValue(DataLoader.loading())
        // Every text field of deviceData must be non-null at this point. Any null field throws at
        // its !! before the request is enqueued.
        RetrofitClient.getApiService().createVehicle(
            deviceData.name!!.toRequestBody(DistanceFormatter.INSTANCE.getMultipartMediaType()),
            deviceData.type!!.toRequestBody(DistanceFormatter.INSTANCE.getMultipartMediaType()),
            deviceData.maker!!.toRequestBody(DistanceFormatter.INSTANCE.getMultipartMediaType()),
            deviceData.model!!.toRequestBody(DistanceFormatter.INSTANCE.getMultipartMediaType()),
            deviceData.productDate!!.toRequestBody(DistanceFormatter.INSTANCE.getMultipartMediaType()),
            deviceData.licPlate!!.toRequestBody(DistanceFormatter.INSTANCE.getMultipartMediaType()),
            deviceData.color!!.toRequestBody(DistanceFormatter.INSTANCE.getMultipartMediaType()),
            deviceData.driverName!!.toRequestBody(DistanceFormatter.INSTANCE.getMultipartMediaType()),
            deviceData.imei!!.toRequestBody(DistanceFormatter.INSTANCE.getMultipartMediaType()),
            deviceData.username!!.toRequestBody(DistanceFormatter.INSTANCE.getMultipartMediaType()),
            deviceData.geofenceAlert!!.toRequestBody(DistanceFormatter.INSTANCE.getMultipartMediaType()),
            deviceData.usageLimitAlert!!.toRequestBody(DistanceFormatter.INSTANCE.getMultipartMediaType()),
            deviceData.overspeedAlert!!.toRequestBody(DistanceFormatter.INSTANCE.getMultipartMediaType()),
            deviceData.overspeedLimit!!.toRequestBody(DistanceFormatter.INSTANCE.getMultipartMediaType()),
            deviceData.overIAQAlert!!.toRequestBody(DistanceFormatter.INSTANCE.getMultipartMediaType()),
            deviceData.carSeatAlert!!.toRequestBody(DistanceFormatter.INSTANCE.getMultipartMediaType()),
            deviceData.wifiPower!!.toRequestBody(DistanceFormatter.INSTANCE.getMultipartMediaType()),
            deviceData.wifiName!!.toRequestBody(DistanceFormatter.INSTANCE.getMultipartMediaType()),
            deviceData.wifiPwd!!.toRequestBody(DistanceFormatter.INSTANCE.getMultipartMediaType()),
            imagePart
        ).enqueue(
            object : Callback<ResponseModel<Any>> {
                override fun onResponse(call: Call<ResponseModel<Any>>, response: Response<ResponseModel<Any>>) {
                    if (response.isSuccessful()) {
                        val responseModel = response.body()
                        if (responseModel != null) {
                            // A successful HTTP response counts as success only when the body code
                            // is 602. Any other body code posts error 1111 with no message.
                            if (responseModel.code == 602)
                                submitResult.postValue(DataLoader.successWithData(responseModel))
                            else {
                                submitResult.postValue(DataLoader.error(1111, null))
                            }
                        } else {
                            // A 2xx response with no body is reported using the HTTP status code
                            // and the status message.
                            submitResult.postValue(
                                DataLoader.error(
                                    response.code(),
                                    response.message()
                                )
                            )
                        }
                    } else {
                        // For non-2xx responses, ErrorHandler extracts the message from the error
                        // response.
                        submitResult.postValue(
                            DataLoader.error(
                                response.code(),
                                ErrorHandler.extractErrorMessage(response)
                            )
                        )
                    }
                }

                // Transport failures carry no HTTP status, so ErrorHandler maps the throwable
                // itself to an error code.
                override fun onFailure(call: Call<ResponseModel<Any>>, t: Throwable) {
                    submitResult.postValue(
                        DataLoader.error(
                            ErrorHandler.errorCode(t), null
                        )
                    )
                }
            }
        )
    }

    /**
     * LiveData hands its last value to every new observer, so resetting stops a finished result
     * from being handled again.
     */
    fun resetSubmitResult() {
        submitResult.postValue(
            DataLoader.stable()
        )
    }

}
