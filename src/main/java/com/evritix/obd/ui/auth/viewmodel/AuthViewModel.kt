package com.evritix.obd.ui.auth.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.s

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

/**
 * Each request sets a loading state and then exactly one success or error result on its state.
 * Codes in a 2xx body are the server's own codes, not HTTP statuses. 1111 is the fallback code
 * when none is available.
 */
class AuthViewModel : ViewModel() {
  val loginState = s<DataLoader<LoginResponseModel>>()
  val registerState = s<DataLoader<String>>()
  val forgotPasswordState = s<DataLoader<ResponseModel<Any>>>()
  val resetPasswordState = s<DataLoader<ResponseModel<Any>>>()
  val activateState = s<DataLoader<String>>()

  /**
   * The body code is passed through on failure. A missing body or missing code becomes 1111.
   */
  fun activate(data: ActivateModel) {
    loginState.h(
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
                activateState.h(
                    DataLoader.successWithData(auth.message)
                )
              }
              else -> {
                activateState.h(
                    DataLoader.error(auth.code ?: 1111,
                        auth.message)
                )
              }
            }
          } else {
            activateState.h(
                DataLoader.error(1111, null)
            )
          }
        } else {
          // For a non-2xx reply, the HTTP status is the code, and the message is taken from the
          // error body by ErrorHandler.
          activateState.h(
              DataLoader.error(response.code(), ErrorHandler.extractErrorMessage(response))
          )
        }
      }

      override fun onFailure(call: Call<LoginResponseModel>, t: Throwable) {
        // Transport or parsing failures carry no message, only the code ErrorHandler derives from
        // the throwable.
        activateState.h(
            DataLoader.error(ErrorHandler.errorCode(t),
                null)
        )
      }
    })
  }

  /**
   * Replaces the last loading, success or error value with stable.
   */
  fun resetForgotPasswordState() {
    forgotPasswordState.h(
        DataLoader.stable()
    )
  }

  fun resetLoginState() {
    loginState.h(
        DataLoader.stable()
    )
  }

  /**
   * Unlike activate and login, any code other than 602 is reported as 1111, and the server's code
   * is dropped.
   */
  fun forgotPassword(data: ForgotPasswordModel) {
    forgotPasswordState.h(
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
                  forgotPasswordState.h(DataLoader.successWithData(forgotPassword))
                }
                else -> {
                  forgotPasswordState.h(DataLoader.error(1111, forgotPassword.message))
                }
              }
            } else {
              // A 2xx reply with no body reports the HTTP status and reason phrase, where activate
              // and login report 1111 and no message.
              forgotPasswordState.h(
                  DataLoader.error(response.code(), response.message())
              )
            }
          }
          else -> {
            forgotPasswordState.h(
                DataLoader.error(response.code(), ErrorHandler.extractErrorMessage(response))
            )
          }
        }
      }

      override fun onFailure(call: Call<ResponseModel<Any>>, t: Throwable) {
        forgotPasswordState.h(
            DataLoader.error(ErrorHandler.errorCode(t),
                null)
        )
      }
    })
  }

  fun login(data: LoginModel) {
    loginState.h(
        DataLoader.loading()
    )
    RetrofitClient.getApiService().login(data).enqueue(object : Callback<LoginResponseModel> {
      override fun onResponse(call: Call<LoginResponseModel>, response: Response<LoginResponseModel>) {
        if (response.isSuccessful) {
          val responseModel = response.body()
          if (responseModel != null) {
            when (responseModel.code) {
              602 -> {
                if (responseModel.token != null) {
                  loginState.h(
                      DataLoader.successWithData(responseModel)
                  )
                } else {
                  // A success without a token is treated as a failed login
                  loginState.h(
                      DataLoader.error(1111, null)
                  )
                }
              }
              // 606 arrives as a success that carries a code and message but no model. Observers
              // must check the code rather than expect data.
              606 -> {
                loginState.h(
                    DataLoader.success(606, responseModel.message)
                )
              }
              // 603 keeps its own code and the server message.
              603 -> {
                loginState.h(
                    DataLoader.error(603, responseModel?.message)
                )
              }
              else -> {
                // Other server codes pass through unchanged. A missing code becomes 1111.
                loginState.h(
                    DataLoader.error(responseModel.code ?: 1111, responseModel.message)
                )
              }
            }
          } else {
            loginState.h(
                DataLoader.error(1111, null)
            )
          }
        } else {
          loginState.h(
              DataLoader.error(response.code(), ErrorHandler.extractErrorMessage(response))
          )
        }
      }

      override fun onFailure(call: Call<LoginResponseModel>, t: Throwable) {
        loginState.h(
            DataLoader.error(ErrorHandler.errorCode(t),
                null)
        )
      }
    })
  }

  /**
   * On 602 only the server message is kept as data, not the response model. Every other code
   * becomes 1111.
   */
  fun register(data: RegisterModel) {
    registerState.h(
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
                  registerState.h(
                      DataLoader.successWithData(
                          register.message
                      )
                  )
                }
                else -> {
                  registerState.h(
                      DataLoader.error(1111, register.message)
                  )
                }
              }
            } else {
              // An empty 2xx body reports the HTTP status and reason phrase.
              registerState.h(
                  DataLoader.error(response.code(), response.message())
              )
            }
          }
          else -> {
            registerState.h(
                DataLoader.error(response.code(), ErrorHandler.extractErrorMessage(response))
            )
          }
        }
      }

      override fun onFailure(call: Call<RegisterResponseModel>, t: Throwable) {
        registerState.h(
            DataLoader.error(ErrorHandler.errorCode(t),
                null)
        )
      }
    })
  }

  /**
   * Mirrors forgotPassword. On 602 the whole response model is the data, and any other code is
   * reported as 1111.
   */
  fun resetPassword(data: ResetPasswordModel) {
    resetPasswordState.h(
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
                  resetPasswordState.h(DataLoader.successWithData(resetPassword))
                }
                else -> {
                  resetPasswordState.h(DataLoader.error(1111, resetPassword.message))
                }
              }
            } else {
              resetPasswordState.h(
                  DataLoader.error(response.code(), response.message())
              )
            }
          }
          else -> {
            resetPasswordState.h(
                DataLoader.error(response.code(), ErrorHandler.extractErrorMessage(response))
            )
          }
        }
      }

      override fun onFailure(call: Call<ResponseModel<Any>>, t: Throwable) {
        resetPasswordState.h(
            DataLoader.error(ErrorHandler.errorCode(t),
                null)
        )
      }
    })
  }
}
