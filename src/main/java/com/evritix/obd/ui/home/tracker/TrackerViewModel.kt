package com.evritix.obd.ui.home.tracker

import androidx.lifecycle.s
import androidx.lifecycle.z
import com.evritix.obd.api.RetrofitClient
import com.evritix.obd.network.error.ErrorHandler
import com.evritix.obd.network.error.ResponseModel
import com.evritix.obd.session.SessionStore
import com.evritix.obd.ui.base.DataLoader
import com.evritix.obd.ui.home.geofence.GeoFenceResponseModel
import com.evritix.obd.ui.home.models.TrackersResponseModel
import m.b
import m.d_2
import m.r

class TrackerViewModel : z() {

    val latestTrip = s<DataLoader<LatestTripResponseModel.Trip>>()
    val geoFences = s<DataLoader<List<GeoFenceResponseModel.Doc>>>()
    /**
     * Sets loading before the id check, so a null id throws after loading was set and no request
     * is sent.
     */
    fun deleteGeoFence(data: GeoFenceResponseModel.Doc) {
        geoFences.h(DataLoader.loading())
        val service = RetrofitClient.getApiService()
        service.deleteGeofence(data.id!!)
            .U(object : d_2<ResponseModel<Any>> {
                override fun a(
                    call: b<ResponseModel<Any>?>, r: r<ResponseModel<Any>?>
                ) {
                    if (r.e()) {
                        // The run below stands in for a null body; 602 with any other outcome
                        // never reaches it.
                        r.a()?.run {
                            when (this.code) {
                                //Success status
                                602 ->
                                    fetchGeoFences()
                                else -> geoFences.h(
                                    DataLoader.error(1111, message)
                                )
                            }
                        }?:run {
                            // With no body there is no code or message, so both error values come
                            // from r.
                            geoFences.h(DataLoader.error(r.b(), r.f()))
                        }
                    } else
                        geoFences.h(
                            DataLoader.error(r.b(),
                                ErrorHandler.extractErrorMessage(r))
                        )

                }

                override fun b(
                    call: b<ResponseModel<Any>?>,
                    t: Throwable
                ) {
                    geoFences.h(
                        DataLoader.error(
                            ErrorHandler.errorCode(t), null
                        )
                    )
                }

            })
    }

    fun fetchGeoFences() {
        geoFences.h(DataLoader.loading())

        val service = RetrofitClient.getApiService()
        // Without stored tracker data the request still goes out, using "NA" as the imei.
        val imei = (SessionStore.INSTANCE.trackersData.d()?.imei ?: "NA")
        service.getGeofence(imei)
            .U(object : d_2<ResponseModel<GeoFenceResponseModel>> {
                override fun a(
                    call: b<ResponseModel<GeoFenceResponseModel>?>,
                    r: r<ResponseModel<GeoFenceResponseModel>?>
                ) {
                    if (r.e()) {
                        r.a()?.run {
                            when (this.code) {
                                //Success status
                                602 -> {
                                    val data = this.data
                                    // True when data, docs or the list itself is null or empty, so
                                    // a success result never carries an empty or null list.
                                    if(data?.docs?.isEmpty() != false) {
                                        geoFences.h(
                                            DataLoader.error(1000, null)
                                        )
                                        // Because run is inline, this return leaves the whole a()
                                        // callback, not just the lambda.
                                        return
                                    }
                                    // The check above ensures data and docs are non-null here, so
                                    // these assertions hold.
                                    geoFences.h(
                                        DataLoader.successWithData(
                                            this.data!!.docs!!
                                        )
                                    )
                                }
                                else -> geoFences.h(
                                    DataLoader.error(1111, message)
                                )
                            }
                        }?:run {
                            geoFences.h(DataLoader.error(r.b(), r.f()))
                        }
                    } else
                        geoFences.h(
                            DataLoader.error(r.b(),
                                ErrorHandler.extractErrorMessage(r))
                        )

                }

                override fun b(
                    call: b<ResponseModel<GeoFenceResponseModel>?>,
                    t: Throwable
                ) {
                    geoFences.h(
                        DataLoader.error(
                            ErrorHandler.errorCode(t), null
                        )
                    )
                }

            })
    }

    fun fetchLatestTrip() {
        latestTrip.h(DataLoader.loading())

        val service = RetrofitClient.getApiService()
        val imei = (SessionStore.INSTANCE.trackersData.d()?.imei ?: "NA")
        service.getLatestTrips(imei, 1)
            .U(object : d_2<LatestTripResponseModel> {
                override fun a(
                    call: b<LatestTripResponseModel?>,
                    r: r<LatestTripResponseModel?>
                ) {
                    if (r.e()) {
                        r.a()?.run {
                            when (this.code) {
                                //Success status
                                602 ->
                                    if(this.trip?.isNotEmpty() == true
                                        && this.trip[0].GPS?.isNotEmpty() == true)
                                        latestTrip.h(
                                            DataLoader.successWithData(
                                                this.trip[0]
                                            )
                                        )
                                    else
                                        latestTrip.h(
                                            DataLoader.error(1000, null)
                                        )
                                else -> latestTrip.h(
                                    DataLoader.error(1111, this.message)
                                )
                            }
                        }?:run {
                            latestTrip.h(DataLoader.error(r.b(), r.f()))
                        }
                    } else
                        latestTrip.h(
                            DataLoader.error(r.b(),
                                ErrorHandler.extractErrorMessage(r))
                        )

                }

                override fun b(
                    call: b<LatestTripResponseModel?>,
                    t: Throwable
                ) {
                    latestTrip.h(
                        DataLoader.error(
                            ErrorHandler.errorCode(t), null
                        )
                    )
                }

            })


    }

    /**
     * No loading state is set, and the result lands in SessionStore.trackersData rather than in
     * this ViewModel, so observers of that store see the update.
     */
    fun refreshTrackers(){
        val service = RetrofitClient.getApiService()
        val imei = (SessionStore.INSTANCE.trackersData.d()?.imei ?: "NA")
        service.getVehicle(imei).U(TrackerSaveCallback())

    }




    /**
     * A nested, not inner, class, so it keeps no reference to the ViewModel.
     */
    class TrackerSaveCallback:
        d_2<ResponseModel<TrackersResponseModel.Data>> {
        override fun a(
            call: b<ResponseModel<TrackersResponseModel.Data>?>,
            r: r<ResponseModel<TrackersResponseModel.Data>?>
        ) {
            // 602 is the success code carried in the response body
            if (r.e() && r.a()?.code == 602) {
                // A null data field leaves the stored tracker data unchanged.
                val homeData: TrackersResponseModel.Data? =
                    r.a()?.data
                homeData?.run {
                    SessionStore.INSTANCE.trackersData.h(
                        this
                    )
                }
            }
        }

        /**
         * Failures are ignored, so the previous tracker data stays in place.
         */
        override fun b(
            call: b<ResponseModel<TrackersResponseModel.Data>?>,
            t: Throwable
        ) {
        }

    }
}
