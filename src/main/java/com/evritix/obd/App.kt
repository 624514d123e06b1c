/*
 * Runs once per process start: it turns on AppCompat's loading of vector drawables from resources,
 * registers the application as its own activity lifecycle listener, and creates the engine-status
 * and tracker-status notification channels. The two channel methods take the same steps and differ
 * only in which string resources supply the name, description and ID. Every lifecycle callback
 * body is empty, so the registration triggers no work.
 */
package com.evritix.obd

import android.app.Activity
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDexApplication

class App : MultiDexApplication(), Application.ActivityLifecycleCallbacks {

    override fun onCreate() {
        super.onCreate()
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
         registerActivityLifecycleCallbacks(this)
        // This runs on every start; creating a channel whose ID already exists updates its name
        // and description but keeps the importance it already has.
        createEngineStatusChannel()
        createTrackerStatusChannel()
    }

    private fun createEngineStatusChannel(){
        // NotificationChannel exists only from API 26, so on older versions this method does
        // nothing.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val name = getString(R.string.channel_engine_status_name)
            val description = getString(R.string.channel_engine_status_description)
            val id = getString(R.string.channel_engine_status_id)

            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(id, name, importance).apply {
                this.description = description
            }
            // Register the channel with the system
            val notificationManager: NotificationManager =
                    getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    private fun createTrackerStatusChannel() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val name = getString(R.string.channel_tracker_status_name)
            val description = getString(R.string.channel_tracker_status_description)
            // This ID key does not follow the channel_*_id pattern of the engine channel. If both
            // resources held the same text, this call would update the engine channel instead of
            // adding a second one.
            val id = getString(R.string.notification_channel_id)

            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(id, name, importance).apply {
                this.description = description
            }
            // Register the channel with the system
            val notificationManager: NotificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }


    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityStarted(activity: Activity) {

    }
    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityResumed(activity: Activity) {

    }
}
