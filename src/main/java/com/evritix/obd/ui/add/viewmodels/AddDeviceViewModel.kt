package com.evritix.obd.ui.add.viewmodels

import android.net.Uri
import androidx.lifecycle.s
import androidx.lifecycle.z
import com.evritix.obd.api.RetrofitClient
import com.evritix.obd.network.error.ErrorHandler
import com.evritix.obd.network.error.ResponseModel
import com.evritix.obd.ui.add.models.AddDeviceModel
import com.evritix.obd.ui.base.DataLoader
import com.evritix.obd.util.DistanceFormatter
import j.e0
import m.b
import m.d_2
import m.r
import java.io.File

class AddDeviceViewModel : z() {


    val submitResult = s<DataLoader<ResponseModel<Any?>?>>()

    fun submitDevice(image: String?, deviceData: AddDeviceModel) {
        // The icon part is optional. A null image path, or a Uri with no path, sends null as the
        // last argument of addDevice.
        val imagePart: j.z.c? = if (image != null) {
            val filePath = Uri.fromFile(File(image))
            if (filePath.path != null) {
                // The path is built again from the same file, so the !! holds because the check
                // above passed.
                val file = File(Uri.fromFile(File(image)).path!!)
                val requestFile = e0.a_4.a(file, DistanceFormatter.getPngMediaType())
                j.z.c.c.c("icon", file.name, requestFile)
            } else {
                null
            }
        } else {
            null
        }

        // The loading state is set before the request starts, so observers see it before any
        // result or error.
        submitResult.h(DataLoader.FACTORY.loading())
        // Every field is unwrapped with !!, so any null field in deviceData throws
        // NullPointerException here. Callers must fill all of them first.
        RetrofitClient.getApiService().addDevice(
            e0.a_4.b(deviceData.name!!, DistanceFormatter.getMultipartMediaType()),
            e0.a_4.b(deviceData.type!!, DistanceFormatter.getMultipartMediaType()),
            e0.a_4.b(deviceData.maker!!, DistanceFormatter.getMultipartMediaType()),
            e0.a_4.b(deviceData.model!!, DistanceFormatter.getMultipartMediaType()),
            e0.a_4.b(deviceData.productDate!!, DistanceFormatter.getMultipartMediaType()),
            e0.a_4.b(deviceData.licPlate!!, DistanceFormatter.getMultipartMediaType()),
            e0.a_4.b(deviceData.color!!, DistanceFormatter.getMultipartMediaType()),
            e0.a_4.b(deviceData.driverName!!, DistanceFormatter.getMultipartMediaType()),
            e0.a_4.b(deviceData.imei!!, DistanceFormatter.getMultipartMediaType()),
            e0.a_4.b(deviceData.username!!, DistanceFormatter.getMultipartMediaType()),
            e0.a_4.b(deviceData.geofenceAlert!!, DistanceFormatter.getMultipartMediaType()),
            e0.a_4.b(deviceData.usageLimitAlert!!, DistanceFormatter.getMultipartMediaType()),
            e0.a_4.b(deviceData.overspeedAlert!!, DistanceFormatter.getMultipartMediaType()),
            e0.a_4.b(deviceData.overspeedLimit!!, DistanceFormatter.getMultipartMediaType()),
            e0.a_4.b(deviceData.overIAQAlert!!, DistanceFormatter.getMultipartMediaType()),
            e0.a_4.b(deviceData.carSeatAlert!!, DistanceFormatter.getMultipartMediaType()),
            e0.a_4.b(deviceData.wifiPower!!, DistanceFormatter.getMultipartMediaType()),
            e0.a_4.b(deviceData.wifiName!!, DistanceFormatter.getMultipartMediaType()),
            e0.a_4.b(deviceData.wifiPwd!!, DistanceFormatter.getMultipartMediaType()),
            imagePart
        ).U(
            object : d_2<ResponseModel<Any?>> {
                override fun a(call: b<ResponseModel<Any?>>, response: r<ResponseModel<Any?>>) {
                    if (response.e()) {
                        val responseModel = response.a()
                        if (responseModel != null) {
                            // Only code 602 counts as success. Any other code becomes error 1111
                            // with no message, and the server's message is dropped here.
                            if (responseModel.code == 602)
                                submitResult.h(DataLoader.FACTORY.successWithData(responseModel))
                            else {
                                submitResult.h(DataLoader.FACTORY.error(1111, null))
                            }
                        } else {
                            // With no body model, the error is built from the response's own
                            // values, not from a ResponseModel.
                            submitResult.h(
                                DataLoader.FACTORY.error(
                                    response.b(),
                                    response.f()
                                )
                            )
                        }
                    } else {
                        // On this branch the message comes from ErrorHandler.extractErrorMessage
                        // rather than from a parsed model.
                        submitResult.h(
                            DataLoader.FACTORY.error(
                                response.b(),
                                ErrorHandler.extractErrorMessage(response)
                            )
                        )
                    }
                }

                // A call that produced no response reports a code from ErrorHandler.errorCode and
                // never carries a message.
                override fun b(call: b<ResponseModel<Any?>>, t: Throwable) {
                    submitResult.h(
                        DataLoader.FACTORY.error(
                            ErrorHandler.errorCode(t), null
                        )
                    )
                }
            }
        )
    }

}
