/*
 * Hosts the home screen: a bottom navigation bar bound to the navHostHome graph, with this
 * activity listening for destination changes to show or hide the bar and to send the user back
 * when a device-dependent screen opens with no tracker selected in SessionStore. On each resume it
 * checks FCM token registration and re-registers a local broadcast receiver. Each alert broadcast
 * shows a dialog and, when its IMEI matches the selected tracker, reloads that tracker through
 * Retrofit into SessionStore. onCreate must run first because onResume and onDestroy unwrap the
 * receiver it creates, and onDestroy cancels the latest pending calls.
 */
package com.evritix.obd.ui.home

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import androidx.navigation.ui.setupWithNavController
import com.evritix.obd.R
import com.evritix.obd.api.RetrofitClient
import com.evritix.obd.messaging.models.AlertNotificationModel
import com.evritix.obd.network.error.ResponseModel
import com.evritix.obd.session.SessionStore
import com.evritix.obd.ui.base.BaseActivity
import com.evritix.obd.ui.home.models.TrackersResponseModel
import com.evritix.obd.util.UserPreferences
import com.evritix.obd.view.ext.hide
import com.evritix.obd.view.ext.show
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomeActivity : BaseActivity(),
    HomeCallbacks,
    NavController.OnDestinationChangedListener {
    /**
     * Assigned in onCreate, registered on every onResume and unregistered in onDestroy.
     */
    private var alertReceiver: BroadcastReceiver? = null

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a registration that has not yet been confirmed is attempted
        // again when the user returns.
        checkFcmToken()

        // Receive alert notifications through local broadcast
        LocalBroadcastManager.getInstance(this).unregisterReceiver(alertReceiver!!)
        // The unregister call just above keeps repeated resumes from stacking duplicate
        // registrations of the same receiver; the action string here must match the one checked in
        // onReceive.
        LocalBroadcastManager.getInstance(this).registerReceiver(alertReceiver!!, IntentFilter("northwind_obd_notification"))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        val navController = findNavController(R.id.navHostHome)
        val bottomNav = findViewById<BottomNavigationView>(R.id.homeBottomBar)
        // The bar selects graph destinations by menu item id, so the menu ids must match
        // destination ids in the graph.
        bottomNav.setupWithNavController(navController)

        val navHostFragment = supportFragmentManager.findFragmentById(R.id.navHostHome)
        // Listening on the host fragment's controller routes every destination change to
        // onDestinationChanged below.
        navHostFragment!!.findNavController().addOnDestinationChangedListener(this)

        // Each alert broadcast must carry an AlertNotificationModel under obd_broadcast_data; the
        // dialog appears for every alert, while the reload only happens for a matching IMEI.
        alertReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.action == "northwind_obd_notification") {
                    val notificationModel =
                        intent.extras!!["obd_broadcast_data"] as AlertNotificationModel
                    val imei = notificationModel.imei
                    showAlert(notificationModel.title, notificationModel.message)
                    loadTracker(imei)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Each field holds only the most recent request of its kind, and executed calls are
        // cancelled so they end with the activity.
        fcmCall?.let {
            if (it.isExecuted) it.cancel()
        }
        trackerCall?.let {
            if (it.isExecuted) it.cancel()
        }
        // Pairs with the registration made in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(alertReceiver!!)
    }

    /**
     * The location and tracker screens both need a selected tracker; without one the user stays on
     * the current screen and sees a snackbar instead.
     */
    override fun openLocation() {
        if (SessionStore.INSTANCE.trackersData.value != null) {
            findNavController(R.id.navHostHome).navigate(R.id.locationFragment)
        } else {
            showLongSnackbar(resources.getString(R.string.ERROR_CHOOSE_DEVICE))
        }
    }

    /**
     * Same guard as openLocation, for the tracker screen.
     */
    override fun openTracker() {
        if (SessionStore.INSTANCE.trackersData.value != null) {
            findNavController(R.id.navHostHome).navigate(R.id.trackerFragment)
        } else {
            showLongSnackbar(resources.getString(R.string.ERROR_CHOOSE_DEVICE))
        }
    }

    override fun onDestinationChanged(
        controller: NavController,
        destination: NavDestination,
        arguments: Bundle?
    ) {
        val bottomBar = findViewById<BottomNavigationView>(R.id.homeBottomBar)
        // Five destinations keep the bar visible; location, history and tracker also require a
        // selected device, and any other destination hides the bar. For example, reaching
        // historyFragment with no tracker shows the bar, then checkDeviceSelected goes back.
        when (destination.id) {
            R.id.locationFragment -> {
                bottomBar.show()
                checkDeviceSelected()
            }
            R.id.historyFragment -> {
                bottomBar.show()
                checkDeviceSelected()
            }
            R.id.trackerFragment -> {
                bottomBar.show()
                checkDeviceSelected()
            }
            R.id.menuFragment -> {
                bottomBar.show()
            }
            R.id.trackersFragment -> {
                bottomBar.show()
            }
            else -> {
                bottomBar.hide()
            }
        }
    }

    /**
     * A null from getToken triggers a fresh Firebase lookup; otherwise the stored FCM token is
     * sent only while the updated flag is still false, so a confirmed registration is not
     * repeated.
     */
    private fun checkFcmToken() {
        val token = UserPreferences.getToken(applicationContext)
        if (token == null) {
            fetchFcmToken()
        } else {
            if (UserPreferences.isFcmUpdated(applicationContext).not()) {
                val fcmToken = UserPreferences.getFcmToken(applicationContext)
                fcmToken?.let {
                    registerFcmToken(it)
                }
            }
        }
    }

    /**
     * Runs after navigation has already happened: with no selected tracker it goes back and
     * explains why in a snackbar.
     */
    private fun checkDeviceSelected() {
        val tracker = SessionStore.INSTANCE.trackersData.value
        if (tracker == null) {
            onBackPressed()
            showLongSnackbar(resources.getString(R.string.ERROR_CHOOSE_DEVICE))
        }
    }

    /**
     * Refreshes only the tracker currently selected: a broadcast IMEI of "A" while "B" is
     * selected, or a null on either side, sends no request.
     */
    private fun loadTracker(imei: String?) {
        val tracker = SessionStore.INSTANCE.trackersData.value
        val trIMEI = tracker?.imei
        if (imei != null && trIMEI != null && imei == trIMEI) {
            trackerCall =
                RetrofitClient.getApiService()
                    .getVehicle(imei)
            trackerCall?.enqueue(TrackerCallback())
        }
    }

    /**
     * Accepts a result only when HTTP succeeds and the body code is 602; the returned data then
     * replaces the selected tracker in SessionStore, so observers of trackersData see the refresh.
     * Failures leave the current value untouched.
     */
    private class TrackerCallback : Callback<ResponseModel<TrackersResponseModel.Data>> {
        override fun onResponse(
            call: Call<ResponseModel<TrackersResponseModel.Data>>,
            response: Response<ResponseModel<TrackersResponseModel.Data>>
        ) {
            if (response.isSuccessful && response.body()?.code == 602) {
                response.body()?.data?.let {
                    SessionStore.INSTANCE.trackersData.value = it
                }
            }
        }

        override fun onFailure(
            call: Call<ResponseModel<TrackersResponseModel.Data>>,
            t: Throwable
        ) {
        }
    }

    /**
     * Registers the Firebase instance token only when it differs from the one already saved; an
     * unsuccessful task ends without action.
     */
    private fun fetchFcmToken() {
        FirebaseInstanceId.getInstance().instanceId
            .addOnCompleteListener(object : OnCompleteListener<InstanceIdResult> {
                override fun onComplete(task: Task<InstanceIdResult>) {
                    if (task.isSuccessful.not()) {
                        return
                    }
                    val newToken = task.result?.token
                    if (newToken != UserPreferences.getFcmToken(applicationContext)) {
                        registerFcmToken(newToken!!)
                    }
                }
            })
    }

    /**
     * Shared by every alert dialog; the neutral button cancels the dialog it belongs to.
     */
    private object CancelClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.cancel()
        }
    }

    /**
     * Dialogs are not cancelable, so only the OK button dismisses them; a null title falls back to
     * the app name and a null message to "NA".
     */
    private fun showAlert(title: String?, message: String?) {
        AlertDialog.Builder(this).apply {
            setCancelable(false)
            setTitle(title ?: resources.getString(R.string.app_name))
            setMessage(message ?: "NA")
            setNeutralButton(resources.getString(R.string.ok), CancelClickListener)
            show()
        }
    }

    /**
     * Latest requests, kept so onDestroy can cancel them.
     */
    private var trackerCall: Call<ResponseModel<TrackersResponseModel.Data>>? = null
    private var fcmCall: Call<ResponseModel<Any>>? = null
    /**
     * Only a 602 body code marks the token as updated in UserPreferences; any other response or a
     * failure leaves the flag false, so a later checkFcmToken can send it again.
     */
    private fun registerFcmToken(fcmToken: String) {
        val fcmModel = FcmModel(fcmToken)
        fcmCall = RetrofitClient.getApiService().updateFcmToken(fcmModel)
        fcmCall?.enqueue(object : Callback<ResponseModel<Any>> {
            override fun onFailure(call: Call<ResponseModel<Any>>, t: Throwable) {
            }

            override fun onResponse(
                call: Call<ResponseModel<Any>>,
                response: Response<ResponseModel<Any>>
            ) {
                if (response.isSuccessful) {
                    if (response.body()?.code == 602) {
                        UserPreferences.setFcmUpdated(applicationContext, true)
                    }
                }
            }
        })
    }
}
