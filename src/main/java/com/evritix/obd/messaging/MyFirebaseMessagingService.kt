/*
 * Turns incoming push messages into local broadcasts, but only once a token is stored in
 * UserPreferences. Alert types become an AlertNotificationModel sent on one action. LIVETRACKING
 * messages have their gps text parsed into a list of Gps points through the shared Moshi and
 * become a TrackingNotificationModel sent on another action. That second broadcast only goes out
 * when the message imei matches the tracker held in SessionStore. Both actions put their model
 * under the same extra key, so receivers read "obd_broadcast_data" in either case. New push tokens
 * are saved and the FCM-updated flag is reset.
 */
package com.evritix.obd.messaging

import android.content.Intent
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.evritix.obd.api.SharedClientHolder
import com.evritix.obd.messaging.models.AlertNotificationModel
import com.evritix.obd.messaging.models.TrackingNotificationModel
import com.evritix.obd.session.SessionStore
import com.evritix.obd.ui.home.models.TrackersResponseModel
import com.evritix.obd.util.UserPreferences
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import java.lang.reflect.ParameterizedType

class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        // Messages are handled only once a token is stored.
        if (UserPreferences.getToken(this) != null) {
            handleMessage(remoteMessage)
        }
    }

    private fun handleMessage(remoteMessage: RemoteMessage) {
        // A message with an empty data map is dropped even if it has a notification part, because
        // the type is read only from data.
        if (!remoteMessage.data.isNullOrEmpty()) {
            Log.d("Remote-message", remoteMessage.data.toString())
            val data = remoteMessage.data
            // A missing type skips all handling. Types that match no branch, including case
            // variants such as "ignon", are ignored because the when has no else.
            val messageType: String? = remoteMessage.data["type"]
            messageType?.let {
                when (messageType) {
                    "IGNON", "IGNOFF", "GENERAL", "POWERSTATE", "Speed State", "OUTSIDEGS", "INSIDEGS", "FOTA" -> {
                        // Forward the alert to local listeners
                        val head = remoteMessage.notification?.title
                        // Like head above, body comes from the notification part and not the data
                        // map, so both are null for a data-only message.
                        val body: String? = remoteMessage.notification?.body
                        val imei = data["imei"]
                        val intent =
                            Intent("northwind_obd_notification")
                        intent.putExtra(
                            "obd_broadcast_data",
                            AlertNotificationModel(
                                head,
                                body,
                                imei,
                            )
                        )
                        LocalBroadcastManager.getInstance(this)
                            .sendBroadcast(intent)
                    }
                    "LIVETRACKING" -> {
                        // The gps field arrives as JSON text inside a string value, not as a
                        // nested structure, so it needs a separate parse step.
                        val gpsValue = data["gps"]
                        val body = data["body"]
                        val name = data["name"]
                        val date = data["date"]
                        val imei = data["imei"]
                        // The list stays null when gps is absent or cannot be parsed.
                        var gps: List<TrackingNotificationModel.Gps>? = null
                        try {
                            val listType: ParameterizedType =
                                Types.newParameterizedType(
                                    List::class.java,
                                    TrackingNotificationModel.Gps::class.java
                                )
                            // The list adapter comes from the shared Moshi, so it parses each
                            // element as Gps.
                            val moshi = SharedClientHolder.getMoshi()
                            val jsonAdapter: JsonAdapter<List<TrackingNotificationModel.Gps>> =
                                moshi.adapter(listType)
                            // Any exception is swallowed and gps stays null, and the broadcast
                            // below still goes out. That covers absent text, malformed JSON, or a
                            // point without latitude or longitude.
                            gps = jsonAdapter.fromJson(gpsValue)
                        } catch (ignored: Exception) {
                        }
                        // The selection is read at the moment the message arrives. If no tracker
                        // is selected, no tracking broadcast is sent.
                        val selectedTracker: TrackersResponseModel.Data? = SessionStore.INSTANCE.getTrackersData().value
                        val selectedImei: String? = selectedTracker?.imei

                        // Only updates for the selected tracker are forwarded
                        if (imei != null && selectedImei != null) {
                            // Example: with message imei "A" and selected imei "A", the update is
                            // broadcast. With selected imei "B", or either imei null, it is
                            // dropped.
                            if (imei == selectedImei) {
                                val intent =
                                    Intent("obd_live_tracking")
                                // Arguments are positional in model order (body, date, gps, imei,
                                // name), so reordering the model's constructor would silently swap
                                // values.
                                intent.putExtra(
                                    "obd_broadcast_data",
                                    TrackingNotificationModel(
                                        body,
                                        date,
                                        gps,
                                        imei,
                                        name
                                    )
                                )
                                LocalBroadcastManager.getInstance(this)
                                    .sendBroadcast(intent)
                            }
                        }


                    }
                }
            }

        }

    }


    /**
     * Each new token is saved after the FCM-updated flag is set to false.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        UserPreferences.setFcmUpdated(applicationContext, false)
        UserPreferences.saveFcmToken(applicationContext, token)

    }
}
