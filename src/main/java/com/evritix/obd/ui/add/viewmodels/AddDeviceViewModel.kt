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
                val requestFile = e0.a_4.a(file, DistanceFormatter.INSTANCE.getPngMediaType())
                j.z.c.c.c("icon", file.name, requestFile)
            } else {
                null
            }
        } else {
            null
        }

        // The loading state is set before the request starts, so observers see it before any
        // result or error.
        submitResult.h(DataLoader.loading())
        // Every field is unwrapped with !!, so any null field in deviceData throws
        // NullPointerException here. Callers must fill all of them first.
        RetrofitClient.getApiService().createVehicle(
            e0.a_4.b(deviceData.name!!, DistanceFormatter.INSTANCE.getMultipartMediaType()),
            e0.a_4.b(deviceData.type!!, DistanceFormatter.INSTANCE.getMultipartMediaType()),
            e0.a_4.b(deviceData.maker!!, DistanceFormatter.INSTANCE.getMultipartMediaType()),
            e0.a_4.b(deviceData.model!!, DistanceFormatter.INSTANCE.getMultipartMediaType()),
            e0.a_4.b(deviceData.productDate!!, DistanceFormatter.INSTANCE.getMultipartMediaType()),
            e0.a_4.b(deviceData.licPlate!!, DistanceFormatter.INSTANCE.getMultipartMediaType()),
            e0.a_4.b(deviceData.color!!, DistanceFormatter.INSTANCE.getMultipartMediaType()),
            e0.a_4.b(deviceData.driverName!!, DistanceFormatter.INSTANCE.getMultipartMediaType()),
            e0.a_4.b(deviceData.imei!!, DistanceFormatter.INSTANCE.getMultipartMediaType()),
            e0.a_4.b(deviceData.username!!, DistanceFormatter.INSTANCE.getMultipartMediaType()),
            e0.a_4.b(deviceData.geofenceAlert!!, DistanceFormatter.INSTANCE.getMultipartMediaType()),
            e0.a_4.b(deviceData.usageLimitAlert!!, DistanceFormatter.INSTANCE.getMultipartMediaType()),
            e0.a_4.b(deviceData.overspeedAlert!!, DistanceFormatter.INSTANCE.getMultipartMediaType()),
            e0.a_4.b(deviceData.overspeedLimit!!, DistanceFormatter.INSTANCE.getMultipartMediaType()),
            e0.a_4.b(deviceData.overIAQAlert!!, DistanceFormatter.INSTANCE.getMultipartMediaType()),
            e0.a_4.b(deviceData.carSeatAlert!!, DistanceFormatter.INSTANCE.getMultipartMediaType()),
            e0.a_4.b(deviceData.wifiPower!!, DistanceFormatter.INSTANCE.getMultipartMediaType()),
            e0.a_4.b(deviceData.wifiName!!, DistanceFormatter.INSTANCE.getMultipartMediaType()),
            e0.a_4.b(deviceData.wifiPwd!!, DistanceFormatter.INSTANCE.getMultipartMediaType()),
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
                                submitResult.h(DataLoader.successWithData(responseModel))
                            else {
                                submitResult.h(DataLoader.error(1111, null))
                            }
                        } else {
                            // With no body model, the error is built from the response's own
                            // values, not from a ResponseModel.
                            submitResult.h(
                                DataLoader.error(
                                    response.b(),
                                    response.f()
                                )
                            )
                        }
                    } else {
                        // On this branch the message comes from ErrorHandler.extractErrorMessage
                        // rather than from a parsed model.
                        submitResult.h(
                            DataLoader.error(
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
                        DataLoader.error(
                            ErrorHandler.errorCode(t), null
                        )
                    )
                }
            }
        )
    }

}
