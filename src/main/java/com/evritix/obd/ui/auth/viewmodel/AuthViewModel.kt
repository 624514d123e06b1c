/*
 * Runs the sign-in, registration, activation and password-recovery requests, and reports each
 * one's progress through its own LiveData. Every action first posts loading, then enqueues a
 * Retrofit call whose callback posts exactly one success or error. An HTTP failure reports the
 * HTTP status with a message from ErrorHandler. An HTTP success is judged again by the code inside
 * the body, and 1111 is posted where no better code exists. A transport failure reports
 * ErrorHandler.errorCode(t) with no message, and postValue lets callbacks on any thread set the
 * states.
 */
package com.evritix.obd.ui.auth.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData

import com.evritix.obd.api.RetrofitClient
import com.evritix.obd.network.error.ErrorHandler
import com.evritix.obd.network.error.ResponseModel
import com.evritix.obd.ui.auth.models.ActivateModel
import com.evritix.obd.ui.auth.models.ForgotPasswordModel
import com.evritix.obd.ui.auth.models.LoginModel
import com.evritix.obd.ui.auth.models.LoginResponseModel
import com.evritix.obd.ui.auth.models.RegisterModel
import com.evritix.obd.ui.auth.models.RegisterResponseModel
import com.evritix.obd.ui.auth.models.ResetPasswordModel
import com.evritix.obd.ui.base.DataLoader

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AuthViewModel : ViewModel() {
  /**
   * Login keeps the whole response on success so observers can read the token. The register and
   * activate states carry only the server message, while the two password states carry the full
   * response body.
   */
  val loginState = MutableLiveData<DataLoader<LoginResponseModel>>()
  val registerState = MutableLiveData<DataLoader<String?>>()
  val forgotPasswordState = MutableLiveData<DataLoader<ResponseModel<*>?>>()
  val resetPasswordState = MutableLiveData<DataLoader<ResponseModel<*>?>>()
  val activateState = MutableLiveData<DataLoader<String?>>()

  /**
   * The reply is parsed as a LoginResponseModel, but only its message is passed on. A body with a
   * null code is reported as error 1111.
   */
  fun activate(data: ActivateModel) {
    activateState.postValue(
        DataLoader.loading()
    )
    RetrofitClient.getApiService().activateAccount(data).enqueue(object :
        Callback<LoginResponseModel> {
      override fun onResponse(
          call: Call<LoginResponseModel>,
          response: Response<LoginResponseModel>
      ) {
        if (response.isSuccessful) {
          val auth = response.body()
          if (auth != null) {
            // 602 is the server's success code
            when(auth.code) {
              602 -> {
                activateState.postValue(
                    DataLoader.successWithData(auth.message)
                )
              }
              else -> {
                activateState.postValue(
                    DataLoader.error(auth.code ?: 1111,
                        auth.message)
                )
              }
            }
          } else {
            // An HTTP success with an empty body has no server code or message, so 1111 and null
            // are posted.
            activateState.postValue(
                DataLoader.error(1111, null)
            )
          }
        } else {
          // For example, an HTTP 500 posts error(500, ...) with the text that ErrorHandler pulls
          // from the response.
          activateState.postValue(
              DataLoader.error(response.code(), ErrorHandler.extractErrorMessage(response))
          )
        }
      }

      // Transport and parsing failures arrive here instead of onResponse; the code comes from
      // ErrorHandler.errorCode and the message is null.
      override fun onFailure(call: Call<LoginResponseModel>, t: Throwable) {
        activateState.postValue(
            DataLoader.error(ErrorHandler.errorCode(t),
                null)
        )
      }
    })
  }

  /**
   * Only the forgot-password, login and register states can be returned to stable; the activate
   * and reset-password states keep their last value.
   */
  fun resetForgotPasswordState() {
    forgotPasswordState.postValue(
        DataLoader.stable()
    )
  }

  fun resetLoginState() {
    loginState.postValue(
        DataLoader.stable()
    )
  }

  fun resetRegisterState() {
    registerState.postValue(
        DataLoader.stable()
    )
  }

  /**
   * Unlike activate, any body code other than 602 is reported as 1111, so a body code of, say, 605
   * reaches observers only through the message. An empty body reports the HTTP status and status
   * message instead.
   */
  fun forgotPassword(data: ForgotPasswordModel) {
    forgotPasswordState.postValue(
        DataLoader.loading()
    )
    RetrofitClient.getApiService().requestPasswordOtp(data).enqueue(object : Callback<ResponseModel<Any>> {
      override fun onResponse(call: Call<ResponseModel<Any>>, response: Response<ResponseModel<Any>>) {
        when {
          response.isSuccessful -> {
            val forgotPassword = response.body()

            if (forgotPassword != null) {
              when(forgotPassword.code) {
                602 -> {
                  forgotPasswordState.postValue(DataLoader.successWithData(forgotPassword))
                }
                else -> {
                  forgotPasswordState.postValue(DataLoader.error(1111, forgotPassword.message))
                }
              }
            } else {
              forgotPasswordState.postValue(
                  DataLoader.error(response.code(), response.message())
              )
            }
          }
          else -> {
            forgotPasswordState.postValue(
                DataLoader.error(response.code(), ErrorHandler.extractErrorMessage(response))
            )
          }
        }
      }

      override fun onFailure(call: Call<ResponseModel<Any>>, t: Throwable) {
        forgotPasswordState.postValue(
            DataLoader.error(ErrorHandler.errorCode(t),
                null)
        )
      }
    })
  }

  fun login(data: LoginModel) {
    loginState.postValue(
        DataLoader.loading()
    )
    RetrofitClient.getApiService().login(data).enqueue(object : Callback<LoginResponseModel> {
      override fun onResponse(call: Call<LoginResponseModel>, response: Response<LoginResponseModel>) {
        if (response.isSuccessful) {
          val responseModel = response.body()
          if (responseModel != null) {
            // Outcomes by body code: 602 with a token is success with data, and 602 without one is
            // error 1111. 606 is a plain success, and 603 is an error that keeps 603. Any other
            // code is an error with that code, or with 1111 when the code is null.
            when (responseModel.code) {
              602 -> {
                if (responseModel.token != null) {
                  loginState.postValue(
                      DataLoader.successWithData(responseModel)
                  )
                } else {
                  // A success without a token is treated as a failed login
                  loginState.postValue(
                      DataLoader.error(1111, null)
                  )
                }
              }
              // 606 is posted through success rather than successWithData, so observers get code
              // 606 and the message but no response model.
              606 -> {
                loginState.postValue(
                    DataLoader.success(606, responseModel.message)
                )
              }
              603 -> {
                loginState.postValue(
                    DataLoader.error(603, responseModel?.message)
                )
              }
              else -> {
                loginState.postValue(
                    DataLoader.error(responseModel.code ?: 1111, responseModel.message)
                )
              }
            }
          } else {
            loginState.postValue(
                DataLoader.error(1111, null)
            )
          }
        } else {
          loginState.postValue(
              DataLoader.error(response.code(), ErrorHandler.extractErrorMessage(response))
          )
        }
      }

      override fun onFailure(call: Call<LoginResponseModel>, t: Throwable) {
        loginState.postValue(
            DataLoader.error(ErrorHandler.errorCode(t),
                null)
        )
      }
    })
  }

  /**
   * Follows forgotPassword: non-602 body codes become 1111 and an empty body reports the HTTP
   * status, but on success only the message is forwarded.
   */
  fun register(data: RegisterModel) {
    registerState.postValue(
        DataLoader.loading()
    )
    RetrofitClient.getApiService().register(data).enqueue(object : Callback<RegisterResponseModel> {
      override fun onResponse(call: Call<RegisterResponseModel>, response: Response<RegisterResponseModel>) {
        when {
          response.isSuccessful -> {
            val register = response.body()

            if (register != null) {
              when(register.code) {
                602 -> {
                  registerState.postValue(
                      DataLoader.successWithData(
                          register.message
                      )
                  )
                }
                else -> {
                  registerState.postValue(
                      DataLoader.error(1111, register.message)
                  )
                }
              }
            } else {
              registerState.postValue(
                  DataLoader.error(response.code(), response.message())
              )
            }
          }
          else -> {
            registerState.postValue(
                DataLoader.error(response.code(), ErrorHandler.extractErrorMessage(response))
            )
          }
        }
      }

      override fun onFailure(call: Call<RegisterResponseModel>, t: Throwable) {
        registerState.postValue(
            DataLoader.error(ErrorHandler.errorCode(t),
                null)
        )
      }
    })
  }

  /**
   * Mirrors forgotPassword with its own state and passes the whole body on success.
   */
  fun resetPassword(data: ResetPasswordModel) {
    resetPasswordState.postValue(
        DataLoader.loading()
    )
    RetrofitClient.getApiService().resetPassword(data).enqueue(object : Callback<ResponseModel<Any>> {
      override fun onResponse(call: Call<ResponseModel<Any>>, response: Response<ResponseModel<Any>>) {
        when {
          response.isSuccessful -> {
            val resetPassword = response.body()

            if (resetPassword != null) {
              when(resetPassword.code) {
                602 -> {
                  resetPasswordState.postValue(DataLoader.successWithData(resetPassword))
                }
                else -> {
                  resetPasswordState.postValue(DataLoader.error(1111, resetPassword.message))
                }
              }
            } else {
              resetPasswordState.postValue(
                  DataLoader.error(response.code(), response.message())
              )
            }
          }
          else -> {
            resetPasswordState.postValue(
                DataLoader.error(response.code(), ErrorHandler.extractErrorMessage(response))
            )
          }
        }
      }

      override fun onFailure(call: Call<ResponseModel<Any>>, t: Throwable) {
        resetPasswordState.postValue(
            DataLoader.error(ErrorHandler.errorCode(t),
                null)
        )
      }
    })
  }
}
