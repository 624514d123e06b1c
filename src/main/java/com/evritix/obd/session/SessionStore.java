/*
 * Keeps one process-wide session: vehicle and device ids, an access token, and LiveData holders
 * for login state, session events and tracker results. Every field is static, and the constructor
 * is private, so every call through INSTANCE reads and writes the same shared values. The setters
 * do no checks. clearIds resets only the two ids and leaves the token and every LiveData as they
 * were.
 */
package com.evritix.obd.session;

import androidx.lifecycle.MutableLiveData;

import com.evritix.obd.ui.base.DataLoader;
import com.evritix.obd.ui.home.models.TrackersResponseModel;

/**
 * SessionStore holds the user session information and data.
 */
public final class SessionStore {

    public static final SessionStore INSTANCE = new SessionStore();

    private static String vehicleId;
    private static String deviceId;

    private SessionStore(){}

    public void setVehicleId(String vehicle_id) {
        vehicleId = vehicle_id;
    }

    public void setDeviceId(String device_id) {
        deviceId = device_id;
    }

    public void clearIds(){
        vehicleId = null;
        deviceId = null;
    }

    private static String accessToken;
    public void setAccessToken(String token) {
        accessToken = token;
    }
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Starts at false, so an observer gets a value at once, before any login is posted.
     */
    private static MutableLiveData<Boolean> loggedIn = new MutableLiveData<>(false);
    public MutableLiveData<Boolean> getLoggedIn() {
        return loggedIn;
    }

    /**
     * Has no initial value, so observers get nothing until an event is set or posted.
     */
    private static final MutableLiveData<SessionEvent> sessionEvents = new MutableLiveData<>();
    public MutableLiveData<SessionEvent> getSessionEvents() {
        return sessionEvents;
    }

    /**
     * Holds the whole loader wrapper around the response, while trackersData below holds only its
     * inner Data part, so the two can be observed separately.
     */
    private static final MutableLiveData<DataLoader<TrackersResponseModel>> trackersResult = new MutableLiveData<>();
    private static final MutableLiveData<TrackersResponseModel.Data>  trackersData = new MutableLiveData<>();


    public MutableLiveData<TrackersResponseModel.Data> getTrackersData() {
        return trackersData;
    }


    public String getVehicleId() {
        return vehicleId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public MutableLiveData<DataLoader<TrackersResponseModel>> getTrackersResult() {
        return trackersResult;
    }
}
