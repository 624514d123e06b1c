/*
 * Starts a trackers load. It posts LOADING first so observers can show progress, then enqueues the
 * request asynchronously; TrackersFetchCallback posts the outcome to the same LiveData.
 */
package com.evritix.obd.ui.home.trackers

import androidx.lifecycle.ViewModel
import com.evritix.obd.api.RetrofitClient
import com.evritix.obd.session.SessionStore
import com.evritix.obd.ui.base.DataLoader

class TrackersViewModel : ViewModel() {
    /**
     * Method to load liveData/trackers from the server
     */
    fun loadTrackers() {
        SessionStore.INSTANCE.trackersResult.postValue(DataLoader.loading())
        val apiService = RetrofitClient.getApiService()
        apiService.getUserTrackers().enqueue(TrackersFetchCallback())
    }
}
