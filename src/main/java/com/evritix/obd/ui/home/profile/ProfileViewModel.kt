/*
 * Holds the profile screen's network state: loadProfile fetches a user profile into one LiveData,
 * while updateProfile and changePassword send edits and report their outcome into a second, shared
 * one. Each call goes through RetrofitClient's API service asynchronously, and each callback maps
 * the result to a DataLoader. A body code of 602 becomes success, and any other body code becomes
 * error 1111 with the server message. A missing body or a non-2xx status carries the HTTP code,
 * and a transport failure carries ErrorHandler's code.
 */
package com.evritix.obd.ui.home.profile

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evritix.obd.api.RetrofitClient
import com.evritix.obd.network.error.ErrorHandler
import com.evritix.obd.network.error.ResponseModel
import com.evritix.obd.ui.base.DataLoader
import com.evritix.obd.ui.home.profile.models.ChangePasswordModel
import com.evritix.obd.ui.home.profile.models.ProfileModel
import com.evritix.obd.ui.home.profile.models.UserProfileResponseModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProfileViewModel : ViewModel() {

    /**
     * Only loadProfile writes this, first loading and then one success or error.
     */
    private val profileResult = MutableLiveData<DataLoader<UserProfileResponseModel>>()

    /**
     * Both updateProfile and changePassword write here, so an observer sees whichever finished
     * last and cannot tell the two apart from the value alone.
     */
    private val statusResult = MutableLiveData<DataLoader<String>>()

    /**
     * Returns the mutable object itself, so a holder of it can also set values.
     */
    fun getProfileResult(): MutableLiveData<DataLoader<UserProfileResponseModel>> {
        return profileResult
    }

    fun getStatusResult(): MutableLiveData<DataLoader<String>> {
        return statusResult
    }

    fun updateProfile(profileModel: ProfileModel) {
        // Loading is set before the request is queued, so observers see it before any callback
        // runs.
        statusResult.value = DataLoader.loading()

        // enqueue returns at once and the result arrives in one of the callbacks below, which
        // assign .value directly, something LiveData allows only on the main thread.
        RetrofitClient.getApiService().updateUser(profileModel).enqueue(object : Callback<ResponseModel<Any>> {
            override fun onResponse(
                call: Call<ResponseModel<Any>>,
                response: Response<ResponseModel<Any>>
            ) {
                if (response.isSuccessful) {
                    // A 2xx response can still have no body; that case falls to the run block,
                    // which reports the HTTP status code and reason phrase instead.
                    response.body()?.let { responseBody ->
                        statusResult.value = when (responseBody.code) {
                            602 -> {
                                // A null message becomes an empty string, so code 602 with message
                                // null gives successWithData("").
                                DataLoader.successWithData(responseBody.message.orEmpty())
                            }
                            else -> {
                                // Any other body code, e.g. HTTP 200 with code 400 and message
                                // "x", becomes error(1111, "x"); the body's own code is not passed
                                // on.
                                DataLoader.error(1111, responseBody.message)
                            }
                        }
                    } ?: run {
                        statusResult.value = DataLoader.error(response.code(), response.message())
                    }
                } else {
                    // For a non-2xx status such as 401, the status is passed through and
                    // ErrorHandler takes the message from the response.
                    statusResult.value = DataLoader.error(
                        response.code(),
                        ErrorHandler.extractErrorMessage(response)
                    )
                }
            }

            override fun onFailure(call: Call<ResponseModel<Any>>, t: Throwable) {
                statusResult.value = DataLoader.error(ErrorHandler.errorCode(t), null)
            }
        })
    }

    /**
     * Uses the same mapping into statusResult as updateProfile, but sets no loading state first,
     * so statusResult keeps its old value until a callback fires.
     */
    fun changePassword(changePasswordModel: ChangePasswordModel){
        RetrofitClient.getApiService().changePassword(changePasswordModel).enqueue(object : Callback<ResponseModel<Any>>{
            override fun onResponse(
                call: Call<ResponseModel<Any>>,
                response: Response<ResponseModel<Any>>
            ) {
                if (response.isSuccessful){
                    response.body()?.let { responseBody ->
                        statusResult.value = when (responseBody.code) {
                            602 -> {
                                DataLoader.successWithData(responseBody.message.orEmpty())
                            }
                            else -> {
                                DataLoader.error(1111, responseBody.message)
                            }
                        }
                    } ?: run {
                        statusResult.value = DataLoader.error(response.code(), response.message())
                    }
                } else {
                    statusResult.value = DataLoader.error(
                        response.code(),
                        ErrorHandler.extractErrorMessage(response)
                    )
                }
            }

            override fun onFailure(call: Call<ResponseModel<Any>>, t: Throwable) {
                statusResult.value = DataLoader.error(ErrorHandler.errorCode(t), null)
            }

        })
    }

    fun loadProfile(id: String) {
        profileResult.value = DataLoader.loading()

        RetrofitClient.getApiService().getUserProfile(id).enqueue(object : Callback<ResponseModel<UserProfileResponseModel>> {
            override fun onResponse(
                call: Call<ResponseModel<UserProfileResponseModel>>,
                response: Response<ResponseModel<UserProfileResponseModel>>
            ) {
                response.takeIf { it.isSuccessful }?.let {
                    it.body()?.let { responseBody ->
                        profileResult.value = when (responseBody.code) {
                            602 -> {
                                // Code 602 alone is not enough: a null data field turns it into
                                // error(1111, null).
                                responseBody.data?.let { responseData ->
                                    DataLoader.successWithData(responseData)
                                } ?: DataLoader.error(1111, null)
                            }
                            else -> {
                                DataLoader.error(1111, responseBody.message)
                            }
                        }
                    } ?: run {
                        // Here it is the successful response, so an empty 200 reports error(200,
                        // its reason phrase).
                        profileResult.value = DataLoader.error(it.code(), it.message())
                    }
                } ?: run {
                    profileResult.value = DataLoader.error(
                        response.code(),
                        ErrorHandler.extractErrorMessage(response)
                    )
                }
            }

            override fun onFailure(call: Call<ResponseModel<UserProfileResponseModel>>, t: Throwable) {
                profileResult.value = DataLoader.error(ErrorHandler.errorCode(t), null)
            }
        })
    }
}
