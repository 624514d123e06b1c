/*
 * Declares the backend HTTP endpoints as a Retrofit interface. RetrofitClient.getApiService builds
 * the implementation. Each method returns an unexecuted Call, which the caller must execute or
 * enqueue. Most responses arrive wrapped in ResponseModel<T>. Login, activation, registration and
 * the trip, history and tracker lists are typed directly. Query parameters, JSON bodies converted
 * by Moshi, and multipart parts come from the annotated arguments. AuthInterceptor adds the
 * Authorization header to every request.
 */
package com.evritix.obd.api

import com.evritix.obd.network.error.ResponseModel
import com.evritix.obd.ui.auth.models.ActivateModel
import com.evritix.obd.ui.auth.models.ForgotPasswordModel
import com.evritix.obd.ui.auth.models.LoginModel
import com.evritix.obd.ui.auth.models.LoginResponseModel
import com.evritix.obd.ui.auth.models.RegisterModel
import com.evritix.obd.ui.auth.models.RegisterResponseModel
import com.evritix.obd.ui.auth.models.ResetPasswordModel
import com.evritix.obd.ui.home.FcmModel
import com.evritix.obd.ui.home.about.AboutDeviceModel
import com.evritix.obd.ui.home.about.AboutDeviceResponseModel
import com.evritix.obd.ui.home.alerts.AlertRequestModel
import com.evritix.obd.ui.home.alerts.AlertResponseModel
import com.evritix.obd.ui.home.diagnostics.DiagnosticsResponseModel
import com.evritix.obd.ui.home.geofence.GeoFenceModel
import com.evritix.obd.ui.home.geofence.GeoFenceResponseModel
import com.evritix.obd.ui.home.geofence.UpdateGeofenceModel
import com.evritix.obd.ui.home.history.HistoryModel
import com.evritix.obd.ui.home.history.HistoryResponseModel
import com.evritix.obd.ui.home.location.models.LiveTrackingModel
import com.evritix.obd.ui.home.models.TrackersResponseModel
import com.evritix.obd.ui.home.profile.models.ChangePasswordModel
import com.evritix.obd.ui.home.profile.models.ProfileModel
import com.evritix.obd.ui.home.profile.models.UserProfileResponseModel
import com.evritix.obd.ui.home.tracker.LatestTripResponseModel
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Query

interface ApiService {

    @POST("/users/fcmToken")
    fun updateFcmToken(@Body fcmModel: FcmModel): Call<ResponseModel<Any>>

    @GET("/geofence")
    fun getGeofence(@Query("imei") imei: String): Call<ResponseModel<GeoFenceResponseModel>>

    @POST("/geofence")
    fun createGeofence(@Body geoFenceModel: GeoFenceModel): Call<ResponseModel<Any>>

    /**
     * The id goes in the query string, while the new geofence fields travel in the JSON body.
     */
    @PUT("/geofence")
    fun updateGeofence(@Query("id") id: String, @Body updateGeofenceModel: UpdateGeofenceModel): Call<ResponseModel<Any>>

    @DELETE("/geofence")
    fun deleteGeofence(@Query("id") id: String): Call<ResponseModel<Any>>

    /**
     * The result is parsed as LoginResponseModel itself, not inside a ResponseModel wrapper.
     */
    @POST("/users/authenticate")
    fun login(@Body loginModel: LoginModel): Call<LoginResponseModel>

    @PUT("/users/activate")
    fun activateAccount(@Body registerModel: ActivateModel): Call<LoginResponseModel>

    @POST("/users/register")
    fun register(@Body registerModel: RegisterModel): Call<RegisterResponseModel>

    /**
     * This path has no leading slash, unlike the others. Retrofit therefore resolves it against
     * the base URL's path instead of the host root. When the base URL has no path segment, both
     * forms reach the same address.
     */
    @POST("users/password/otp")
    fun requestPasswordOtp(@Body forgotPasswordModel: ForgotPasswordModel) :Call<ResponseModel<Any>>

    @PUT("/users/password/reset")
    fun resetPassword(@Body resetPasswordModel: ResetPasswordModel) :Call<ResponseModel<Any>>

    @GET("/users/profile")
    fun getUserProfile(@Query("id") id :String):Call<ResponseModel<UserProfileResponseModel>>

    @PUT("/users/user")
    fun updateUser(@Body profileModel: ProfileModel):Call<ResponseModel<Any>>

    @PUT("/users/password/change")
    fun changePassword(@Body changePasswordModel: ChangePasswordModel):Call<ResponseModel<Any>>

    @GET("/devices/validation")
    fun validateDevice(@Query("imei") imei :String):Call<ResponseModel<Any>>

    /**
     * Returns a single TrackersResponseModel.Data entry for one imei, not the full tracker list.
     */
    @GET("/vehicles/one")
    fun getVehicle(@Query("imei") imei: String): Call<ResponseModel<TrackersResponseModel.Data>>

    @Multipart
    @PUT("/vehicles")
    fun updateVehicle(
            @Part("name") name: RequestBody,
            @Part("type") type: RequestBody,
            @Part("maker") maker: RequestBody,
            @Part("model") model: RequestBody,
            @Part("productDate") productDate: RequestBody,
            @Part("licPlate") licPlate: RequestBody,
            @Part("color") color: RequestBody,
            @Part("driverName") driverName: RequestBody,
            @Part("imei") imei: RequestBody,
            @Part("username") username: RequestBody,
            @Part("GeofenceAlert") geofenceAlert: RequestBody,
            @Part("UsageLimitAlert") usageLimitAlert: RequestBody,
            @Part("OverspeedAlert") overspeedAlert: RequestBody,
            @Part("OverspeedLimit") overspeedLimit: RequestBody,
            @Part("OverIAQAlert") overIAQAlert: RequestBody,
            @Part("CarSeatAlert") carseatAlert: RequestBody,
            @Part("wifiPower") wifiPower: RequestBody,
            @Part("wifiName") wifiName:RequestBody,
            @Part("wifiPwd") wifiPwd: RequestBody,
            @Part icon: MultipartBody.Part?
    ): Call<ResponseModel<Any>>


    /**
     * This uses the same fields as updateVehicle, but wifiName and wifiPwd are nullable here.
     * Retrofit drops a null part, so a vehicle can be created without Wi-Fi settings.
     */
    @Multipart
    @POST("/vehicles")
    fun createVehicle(
            @Part("name") name: RequestBody,
            @Part("type") type: RequestBody,
            @Part("maker") maker: RequestBody,
            @Part("model") model: RequestBody,
            @Part("productDate") productDate: RequestBody,
            @Part("licPlate") licPlate: RequestBody,
            @Part("color") color: RequestBody,
            @Part("driverName") driverName: RequestBody,
            @Part("imei") imei: RequestBody,
            @Part("username") username: RequestBody,
            @Part("GeofenceAlert") geofenceAlert: RequestBody,
            @Part("UsageLimitAlert") usageLimitAlert: RequestBody,
            @Part("OverspeedAlert") overspeedAlert: RequestBody,
            @Part("OverspeedLimit") overspeedLimit: RequestBody,
            @Part("OverIAQAlert") overIAQAlert: RequestBody,
            @Part("CarSeatAlert") carseatAlert: RequestBody,
            @Part("wifiPower") wifiPower: RequestBody,
            @Part("wifiName") wifiName: RequestBody?,
            @Part("wifiPwd") wifiPwd: RequestBody?,
            @Part icon: MultipartBody.Part?
    ): Call<ResponseModel<Any>>

    /**
     * Uses the same PUT /vehicles as updateVehicle but sends only the imei and icon parts.
     */
    @Multipart
    @PUT("/vehicles")
    fun addVehicleImage(
            @Part("imei") imei: RequestBody,
            @Part icon: MultipartBody.Part?
    ): Call<ResponseModel<Any>>

    /**
     * Both arguments become query parameters, for example imei=X&limit=5.
     */
    @GET("/devices/device-trips/history")
    fun getLatestTrips(
            @Query("imei") imei: String,
            @Query("limit") limit: Int
    ): Call<LatestTripResponseModel>

    /**
     * Takes no user argument. The only per-user data sent is the Authorization header that
     * AuthInterceptor adds.
     */
    @GET("/vehicles/user")
    fun getUserTrackers(): Call<TrackersResponseModel>

    @DELETE("/vehicles/delete")
    fun deleteVehicle(@Query("imei") imei: String): Call<ResponseModel<Any>>

    @GET("/devices/obdii")
    fun getObdiiDiagnostics(@Query("imei") imei: String): Call<ResponseModel<DiagnosticsResponseModel>>

    @POST("/devices/device-fota-latest-ver")
    fun checkFirmwareVersion(@Body aboutDeviceModel: AboutDeviceModel): Call<ResponseModel<AboutDeviceResponseModel>>

    /**
     * encoded = true inserts the value without URL-encoding it. An Int has no characters that
     * would need escaping, so the query is the same either way.
     */
    @POST("/devices/device-trips/paging")
    fun getTripHistoryPaging(
            @Body historyModel: HistoryModel,
            @retrofit2.http.Query("limit", encoded = true) limit: Int
    ): Call<HistoryResponseModel>

    /**
     * With encoded = true, the imei string is inserted as is. A value made only of digits passes
     * unchanged, but characters such as & or spaces would not be escaped.
     */
    @POST("/devices/get-trip-alerts")
    fun getTripAlerts(
            @retrofit2.http.Query("imei", encoded = true) imei: String,
            @Body alertRequestModel: AlertRequestModel,
            @retrofit2.http.Query("limit", encoded = true) limit: Int
    ):Call<AlertResponseModel>

    /**
     * The imei goes in the query string unescaped, while the command itself travels as the JSON
     * body.
     */
    @POST("/devices/setcommand")
    fun sendLiveTrackingCommand(
        @retrofit2.http.Query("imei", encoded = true) imei: String,
        @Body liveTrackingModel: LiveTrackingModel):Call<ResponseModel<Any>>

}
