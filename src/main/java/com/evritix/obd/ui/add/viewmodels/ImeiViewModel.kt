package com.evritix.obd.ui.add.viewmodels

import androidx.lifecycle.s
import androidx.lifecycle.z
import com.evritix.obd.api.RetrofitClient
import com.evritix.obd.network.error.ErrorHandler
import com.evritix.obd.network.error.ResponseModel
import com.evritix.obd.ui.base.DataLoader
import m.b
import m.d_2
import m.r

/**
 * Checks an IMEI with the server. The outcome is published to imeiResult as a message string, not
 * as the whole model.
 */
class ImeiViewModel : z() {

    val imeiResult = s<DataLoader<String?>?>()

    fun checkImei(imei: String) {
        // Loading is set before the request, so the UI can block input until a result arrives.
        imeiResult.h(DataLoader.loading())
        RetrofitClient.getApiService().validateDevice(
            imei
        ).U(
            object : d_2<ResponseModel<Any?>> {
                override fun a(call: b<ResponseModel<Any?>>, response: r<ResponseModel<Any?>>) {
                    if (response.e()) {
                        val responseModel = response.a()
                        if (responseModel != null) {
                            // Code 602 is success and carries the server message. Any other code
                            // is error 1111, and it keeps the server message so the UI can show
                            // why.
                            imeiResult.h(
                                if (responseModel.code == 602)
                                    DataLoader.successWithData(responseModel.message)
                                else
                                    DataLoader.error(1111, responseModel.message)
                            )
                        } else {
                            // A missing body model becomes an error built from the response's own
                            // values.
                            imeiResult.h(
                                DataLoader.error(
                                    response.b(),
                                    response.f()
                                )
                            )
                        }
                    } else {
                        imeiResult.h(
                            DataLoader.error(
                                response.b(),
                                ErrorHandler.extractErrorMessage(response)
                            )
                        )
                    }
                }

                // A failure with no response gives a mapped code and a null message.
                override fun b(call: b<ResponseModel<Any?>>, t: Throwable) {
                    imeiResult.h(
                        DataLoader.error(
                            ErrorHandler.errorCode(t),
                            null
                        )
                    )
                }
            }
        )
    }

}
