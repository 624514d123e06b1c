/*
 * Loads a tracker's latest trip and its geofence list from the API, exposes each as LiveData
 * holding DataLoader states, and can delete a geofence or refresh the stored tracker. Each request
 * reads the tracker's imei from SessionStore, posts a loading state, then enqueues a Retrofit call
 * whose callback posts one success or error state. A body code of 602 counts as success, other
 * body codes post error 1111 with the body's message, and non-2xx responses post the HTTP status
 * with ErrorHandler's extracted message. Network or conversion failures post
 * ErrorHandler.errorCode(t) with no message. geoFences is shared by deleteGeoFence and
 * fetchGeoFences, and refreshTrackers writes into SessionStore, so later fetches use the refreshed
 * imei.
 */
package com.evritix.obd.ui.home.tracker

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evritix.obd.api.RetrofitClient
import com.evritix.obd.network.error.ErrorHandler
import com.evritix.obd.network.error.ResponseModel
import com.evritix.obd.session.SessionStore
import com.evritix.obd.ui.base.DataLoader
import com.evritix.obd.ui.home.geofence.GeoFenceResponseModel
import com.evritix.obd.ui.home.models.TrackersResponseModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TrackerViewModel : ViewModel() {

    /**
     * Holds only the first trip of the latest-trips response, and only when it has GPS points.
     */
    val latestTrip = MutableLiveData<DataLoader<LatestTripResponseModel.Trip>>()
    /**
     * Written by both deleteGeoFence and fetchGeoFences, so observers cannot tell which request a
     * loading or error state came from.
     */
    val geoFences = MutableLiveData<DataLoader<List<GeoFenceResponseModel.Doc>>>()
    /**
     * A successful delete does not post its own success state; it reloads the list, so observers
     * see loading, loading again, then the refreshed list or an error.
     */
    fun deleteGeoFence(data: GeoFenceResponseModel.Doc) {
        geoFences.postValue(DataLoader.loading())
        val service = RetrofitClient.getApiService()
        // The id must be non-null, because !! throws a NullPointerException before any request is
        // sent.
        service.deleteGeofence(data.id!!)
            .enqueue(object : Callback<ResponseModel<Any>> {
                override fun onResponse(
                    call: Call<ResponseModel<Any>?>, response: Response<ResponseModel<Any>?>
                ) {
                    // Bodies are read only for 2xx responses; other statuses take the else branch.
                    if (response.isSuccessful) {
                        response.body()?.run {
                            when (this.code) {
                                //Success status
                                602 ->
                                    fetchGeoFences()
                                else -> geoFences.postValue(
                                    DataLoader.error(1111, message)
                                )
                            }
                        }?:run {
                            // With no body there is no code or message, so both error values come
                            // from response.
                            geoFences.postValue(DataLoader.error(response.code(), response.message()))
                        }
                    } else
                        geoFences.postValue(
                            DataLoader.error(response.code(),
                                ErrorHandler.extractErrorMessage(response))
                        )

                }

                // Runs when no HTTP response arrived, so there is no status or body to report.
                override fun onFailure(
                    call: Call<ResponseModel<Any>?>,
                    t: Throwable
                ) {
                    geoFences.postValue(
                        DataLoader.error(
                            ErrorHandler.errorCode(t), null
                        )
                    )
                }

            })
    }

    fun fetchGeoFences() {
        geoFences.postValue(DataLoader.loading())

        val service = RetrofitClient.getApiService()
        // With no stored tracker the literal "NA" is sent as the imei, and the server decides what
        // that returns.
        val imei = (SessionStore.INSTANCE.trackersData.value?.imei ?: "NA")
        service.getGeofence(imei)
            .enqueue(object : Callback<ResponseModel<GeoFenceResponseModel>> {
                override fun onResponse(
                    call: Call<ResponseModel<GeoFenceResponseModel>?>,
                    response: Response<ResponseModel<GeoFenceResponseModel>?>
                ) {
                    if (response.isSuccessful) {
                        response.body()?.run {
                            when (this.code) {
                                //Success status
                                602 -> {
                                    val data = this.data
                                    // True when data is null, docs is null or docs is empty; each
                                    // of these posts error 1000 instead of an empty list.
                                    if(data?.docs?.isEmpty() != false) {
                                        geoFences.postValue(
                                            DataLoader.error(1000, null)
                                        )
                                        // Because run is inline, this return leaves the whole
                                        // onResponse callback, not just the lambda.
                                        return
                                    }
                                    // Reached only after the check above has found data and docs
                                    // non-null and docs non-empty, so these assertions hold.
                                    geoFences.postValue(
                                        DataLoader.successWithData(
                                            this.data!!.docs!!
                                        )
                                    )
                                }
                                else -> geoFences.postValue(
                                    DataLoader.error(1111, message)
                                )
                            }
                        }?:run {
                            geoFences.postValue(DataLoader.error(response.code(), response.message()))
                        }
                    } else
                        geoFences.postValue(
                            DataLoader.error(response.code(),
                                ErrorHandler.extractErrorMessage(response))
                        )

                }

                override fun onFailure(
                    call: Call<ResponseModel<GeoFenceResponseModel>?>,
                    t: Throwable
                ) {
                    geoFences.postValue(
                        DataLoader.error(
                            ErrorHandler.errorCode(t), null
                        )
                    )
                }

            })
    }

    fun fetchLatestTrip() {
        latestTrip.postValue(DataLoader.loading())

        val service = RetrofitClient.getApiService()
        val imei = (SessionStore.INSTANCE.trackersData.value?.imei ?: "NA")
        // The second argument is passed as 1, and only trip[0] of the result is used.
        service.getLatestTrips(imei, 1)
            .enqueue(object : Callback<LatestTripResponseModel> {
                override fun onResponse(
                    call: Call<LatestTripResponseModel?>,
                    response: Response<LatestTripResponseModel?>
                ) {
                    if (response.isSuccessful) {
                        response.body()?.run {
                            when (this.code) {
                                //Success status
                                602 ->
                                    if(this.trip?.isNotEmpty() == true
                                        && this.trip[0].gPS?.isNotEmpty() == true)
                                        latestTrip.postValue(
                                            DataLoader.successWithData(
                                                this.trip[0]
                                            )
                                        )
                                    else
                                        latestTrip.postValue(
                                            DataLoader.error(1000, null)
                                        )
                                else -> latestTrip.postValue(
                                    DataLoader.error(1111, this.message)
                                )
                            }
                        }?:run {
                            latestTrip.postValue(DataLoader.error(response.code(), response.message()))
                        }
                    } else
                        latestTrip.postValue(
                            DataLoader.error(response.code(),
                                ErrorHandler.extractErrorMessage(response))
                        )

                }

                override fun onFailure(
                    call: Call<LatestTripResponseModel?>,
                    t: Throwable
                ) {
                    latestTrip.postValue(
                        DataLoader.error(
                            ErrorHandler.errorCode(t), null
                        )
                    )
                }

            })


    }

    /**
     * No loading or error state is posted here; the only visible effect is a new value in
     * SessionStore trackersData, which the fetch methods read for their imei.
     */
    fun refreshTrackers(){
        val service = RetrofitClient.getApiService()
        val imei = (SessionStore.INSTANCE.trackersData.value?.imei ?: "NA")
        service.getVehicle(imei).enqueue(TrackerSaveCallback())

    }




    /**
     * A nested class, not inner, so it holds no reference to the ViewModel and only writes to
     * SessionStore.
     */
    class TrackerSaveCallback:
        Callback<ResponseModel<TrackersResponseModel.Data>> {
        override fun onResponse(
            call: Call<ResponseModel<TrackersResponseModel.Data>?>,
            response: Response<ResponseModel<TrackersResponseModel.Data>?>
        ) {
            // 602 is the success code carried in the response body
            if (response.isSuccessful && response.body()?.code == 602) {
                // A 602 response with null data leaves the stored tracker unchanged.
                response.body()?.data?.run {
                    SessionStore.INSTANCE.trackersData.postValue(
                        this
                    )
                }
            }
        }

        /**
         * Failures are ignored, so the previously stored tracker stays in place.
         */
        override fun onFailure(
            call: Call<ResponseModel<TrackersResponseModel.Data>?>,
            t: Throwable
        ) {
        }

    }
}
