/*
 * Shows a tracked device on a Google map and lets the user switch live tracking on and off. The
 * shared tracker data seeds the route with its last known position. Live broadcasts append GPS
 * points while tracking runs, and each change ends in drawRoute, which redraws the whole map from
 * routePoints. Start and stop requests go through LocationViewModel, whose LiveData result sets
 * trackingState, the button label and a ten-minute auto-stop timer. The receiver, the back-press
 * callback and the click handler all read trackingState to decide what to do.
 */
package com.evritix.obd.ui.home.location

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Typeface
import android.location.Address
import android.location.Geocoder
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.evritix.obd.R
import com.evritix.obd.messaging.models.TrackingNotificationModel
import com.evritix.obd.session.SessionStore
import com.evritix.obd.ui.base.DataLoader
import com.evritix.obd.ui.home.BaseTrackerFragment
import com.evritix.obd.ui.home.HomeCallbacks
import com.evritix.obd.ui.home.models.TrackersResponseModel
import com.evritix.obd.util.MapHelper
import com.evritix.obd.util.recording.DateUtils
import com.evritix.obd.view.ext.hide
import com.evritix.obd.view.ext.show
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.JointType
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import java.util.Locale
import java.util.concurrent.TimeUnit

class LocationFragment : BaseTrackerFragment(), OnMapReadyCallback,
    View.OnClickListener {
    private lateinit var locationViewModel: LocationViewModel
    private lateinit var mapFragment: SupportMapFragment
    /**
     * Null until onMapReady, and drawRoute does nothing while it is null, so points collected
     * before the map loads are drawn by the call in onMapReady.
     */
    private var googleMap: GoogleMap? = null
    private var homeListener: HomeCallbacks? = null
    private val handler = Handler()
    /**
     * Route in arrival order: drawRoute puts the start dot on the first entry and the device
     * marker on the last. Nothing here ever clears it, so points keep accumulating for as long as
     * this fragment instance lives.
     */
    private val routePoints: MutableList<LatLng> = mutableListOf()
    /**
     * Holds the last state confirmed by a SUCCESS result from the view model. It does not change
     * while a request is loading or after an error.
     */
    var trackingState: TrackingEvent = TrackingEvent.TRACKING_STOPPED
    private var trackingReceiver: BroadcastReceiver? = null

    /**
     * Posted when a start succeeds, so a session the user leaves running still gets a stop
     * request. It is removed when a stop succeeds or when the fragment is destroyed.
     */
    private val autoStopRunnable = Runnable {
        locationViewModel.stopTracking()
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // fetch map fragment + load map async
        mapFragment = childFragmentManager.findFragmentById(R.id.locationMap) as SupportMapFragment
        mapFragment.getMapAsync(this)


        requireView().findViewById<AppCompatImageView>(R.id.locationGlobe).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.locationDirection).setOnClickListener(this)
        requireView().findViewById<AppCompatButton>(R.id.locationTrackingBtn).setOnClickListener(this)


        // Runs with the current value as soon as it is observed and again on each later change. A
        // null value leaves the screen untouched.
        SessionStore.INSTANCE.trackersData.observe(viewLifecycleOwner) {
            if (it == null) return@observe
            requireView().findViewById<AppCompatTextView>(R.id.locationName).text = it.name ?: "NA"
            requireView().findViewById<AppCompatTextView>(R.id.locationStatus).text =
                "${requireView().findViewById<AppCompatTextView>(R.id.locationStatus).context.resources.getString(R.string.last_update)}: ${
                    DateUtils.formatMonthDayTime(it.updateAt)
                }"

            // Only the first known position seeds the route. Later tracker updates add no points,
            // since live points arrive through the receiver.
            if (routePoints.isEmpty() && it.latitude != null && it.longitude != null)
                routePoints.add(LatLng(it.latitude!!, it.longitude!!))

            drawRoute()
        }

        // observe live tracking data state
        locationViewModel.trackingState.observe(viewLifecycleOwner) {
            // Maps each DataLoader status to the loader shown in the title. Only SUCCESS changes
            // trackingState, the button label and the auto-stop timer.
            when (it.status) {
                DataLoader.Status.SUCCESS -> {
                    // here disable the loader visibility in title
                    setItemProgressVisible(false)
                    if (it.data == TrackingEvent.TRACKING_STARTED) {
                        // TimeUnit converts ten minutes to 600000 ms. For example, if the start is
                        // confirmed at minute 0, a stop request goes out at minute 10 unless a
                        // successful stop has removed the runnable first.
                        handler.postDelayed(
                            autoStopRunnable,
                            TimeUnit.MINUTES.toMillis(10)
                        )
                        requireView().findViewById<AppCompatButton>(R.id.locationTrackingBtn).text =
                            resources.getString(R.string.stop_tracking)
                        showSnackbar(resources.getString(R.string.live_tracking_started))
                    } else {
                        // Any success data other than TRACKING_STARTED is treated as a stop: the
                        // pending auto-stop is cancelled and the button label is restored.
                        handler.removeCallbacks(autoStopRunnable)
                        resetTrackingButton()
                    }

                    // live tracking state
                    trackingState = it.data!!

                }

                // trackingState keeps its previous value here, so the button label and the action
                // of the next click stay as they were.
                DataLoader.Status.ERROR -> {
                    // here disable the loader visibility in title
                    setItemProgressVisible(false)
                    // here enable the error container
                    showErrorMessage(it.code, it.message)
                }

                // Stays visible until the same request reports SUCCESS or ERROR.
                DataLoader.Status.LOADING -> {
                    // here enable the loader visibility in title
                    setItemProgressVisible(true)
                }

                else -> {
                    // here disable the loader visibility in title
                    setItemProgressVisible(false)
                }
            }
        }

        // local broadcast for tracking data
        trackingReceiver = object : BroadcastReceiver() {
            // Points are added only when the action matches, both imei values are non-null and
            // equal, trackingState is TRACKING_STARTED, and gps holds at least one point. Any
            // other broadcast is ignored.
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.action == "obd_live_tracking") {
                    val obd: TrackingNotificationModel =
                        intent.extras!!.get("obd_broadcast_data") as TrackingNotificationModel
                    if (obd.imei != null && SessionStore.INSTANCE.trackersData.value?.imei != null)
                        if (obd.imei == SessionStore.INSTANCE.trackersData.value?.imei) {
                            if (trackingState == TrackingEvent.TRACKING_STARTED) {
                                obd.gps.apply {
                                    if (!obd.gps.isNullOrEmpty()) {
                                        // Each point is appended after the current last one, so
                                        // the polyline grows from where it ended and the device
                                        // marker moves to the newest point.
                                        obd.gps.forEach { routePoint ->
                                            routePoints.add(
                                                LatLng(
                                                    routePoint.latitude,
                                                    routePoint.longitude
                                                )
                                            )
                                        }
                                        // Changes a field of the shared value in place without
                                        // setting a new LiveData value, so the trackersData
                                        // observer does not run again.
                                        SessionStore.INSTANCE.trackersData.value?.updateAt = obd.date
                                        requireView().findViewById<AppCompatTextView>(R.id.locationStatus).text =
                                            "${requireView().findViewById<AppCompatTextView>(R.id.locationStatus).context.resources.getString(R.string.last_update)}: ${
                                                DateUtils.formatMonthDayTime(obd.date)
                                            }"
                                        // Redraws once per broadcast, after all of its points have
                                        // been appended.
                                        drawRoute()
                                    }
                                }
                            }
                        }
                }
            }
        }

        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // While tracking runs, the press is consumed and a notice appears. Otherwise
                    // the callback steps aside and the press goes back as usual.
                    if (trackingState == TrackingEvent.TRACKING_STARTED) {
                        showSnackbar(resources.getString(R.string.live_tracking_going_on))
                    } else {
                        isEnabled = false
                        // isEnabled must be false before this call, or the dispatcher would hand
                        // the press straight back to this same callback.
                        requireActivity().onBackPressed()
                    }
                }
            })

    }

    /**
     * May run before or after the first trackersData update. Calling drawRoute here draws any
     * points that arrived before the map was ready. A null map skips the settings and leaves
     * googleMap null.
     */
    override fun onMapReady(map: GoogleMap?) {
        // hide default zoom controls & compass
        map?.uiSettings?.isZoomControlsEnabled = false
        map?.uiSettings?.isCompassEnabled = false
        googleMap = map
        drawRoute()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Fails at attach time if the host activity does not implement HomeCallbacks.
        homeListener = if (context is HomeCallbacks) {
            context
        } else {
            throw RuntimeException(
                "$context must implement HomeCallbacks"
            )
        }
    }

    override fun onClick(v: View?) {
        when {
            v?.id == R.id.locationDirection -> {
                // buildMapsUrl gets the shared tracker's current latitude and longitude, which are
                // null when no tracker data is loaded.
                val browserIntent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(
                        MapHelper.buildMapsUrl(
                            SessionStore.INSTANCE.trackersData.value?.latitude,
                            SessionStore.INSTANCE.trackersData.value?.longitude
                        )
                    )
                )
                startActivity(browserIntent)
            }
            v?.id == R.id.locationGlobe -> {
                // toggle google-map type normal/satellite
                googleMap?.apply {
                    // Satellite switches to normal, and every other type, normal included,
                    // switches to satellite.
                    mapType = if (mapType == GoogleMap.MAP_TYPE_SATELLITE) {
                        GoogleMap.MAP_TYPE_NORMAL
                    } else {
                        GoogleMap.MAP_TYPE_SATELLITE
                    }
                }
            }
            v?.id == R.id.locationTrackingBtn -> {
                // Decides from the confirmed state only. Any state other than TRACKING_STOPPED
                // sends a stop request.
                if (trackingState == TrackingEvent.TRACKING_STOPPED) {
                    locationViewModel.startTracking()
                } else {
                    locationViewModel.stopTracking()
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Created here so that it exists before onViewCreated observes it. It is scoped to this
        // fragment, so it is kept across configuration changes along with it.
        locationViewModel =
            ViewModelProvider(this)[LocationViewModel::class.java]
        return inflater.inflate(R.layout.fragment_location, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The receiver touches this view, so it goes with it; onResume registers the next view's.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(trackingReceiver!!)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels a pending auto-stop so that it cannot call the view model after the fragment is
        // gone.
        handler.removeCallbacks(autoStopRunnable)
        LocalBroadcastManager.getInstance(requireContext())
            .unregisterReceiver(trackingReceiver!!)
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onResume() {
        super.onResume()
        // Removing the receiver first leaves exactly one registration of it, however many times
        // onResume runs.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(trackingReceiver!!)
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
            trackingReceiver!!,
            IntentFilter("obd_live_tracking")
        )
    }

    // fetch address from latitude and longitude...
    private fun fetchAddress(marker: Marker, lat: Double, lng: Double) {
        try {
            val tag = "Fetching location"
            Log.d(tag, "true")
            val geocoder = Geocoder(requireContext(), Locale.getDefault())
            val addresses = geocoder.getFromLocation(lat, lng, 1)

            if (addresses.isNullOrEmpty()) {
                marker.title = resources.getString(R.string.fetching_address_failed)
            } else {
                val address: Address = addresses.first()
                marker.title =
                    address.getAddressLine(0) + ", \n" + listOfNotNull(address.locality, address.adminArea, address.countryName, address.postalCode).joinToString(", ") + "\n"
                marker.tag = 200
            }
        } catch (e: Exception) {
            e.printStackTrace()
            marker.title = resources.getString(R.string.fetching_address_failed)
        }
    }


    /**
     * Rebuilds the whole map from routePoints on every call: it draws the polyline, puts the
     * device marker on the last point, installs the info window adapter and fits the camera. It
     * does nothing until the map is ready, and only clears the map while the list is empty.
     */
    private fun drawRoute() {
        googleMap?.apply {
            // Removing earlier markers and lines means each call draws the full route once, not a
            // copy on top of the previous one.
            clear()
            if (routePoints.isNotEmpty()) {
                val builder: LatLngBounds.Builder = LatLngBounds.Builder()
                for (location in routePoints) {
                    builder.include(location)
                }
                val options: PolylineOptions = PolylineOptions().apply {
                    color(ContextCompat.getColor(requireContext(), R.color.colorAccent))
                    width(6f)
                    geodesic(true)
                    addAll(routePoints)
                }
                // polyLine
                val polyline = addPolyline(options)
                polyline.jointType = JointType.ROUND

                //userMarker
                MapHelper.addImageMarker(
                    requireContext(),
                    this,
                    LatLng(
                        routePoints.last().latitude,
                        routePoints.last().longitude
                    ),
                    SessionStore.INSTANCE.trackersData.value?.img,
                    SessionStore.INSTANCE.trackersData.value?.name
                )

                // Set again on every redraw. It applies to every marker on the map, the start dot
                // included.
                setInfoWindowAdapter(object : GoogleMap.InfoWindowAdapter {
                    // Return null here, so that getInfoContents() is called next.
                    override fun getInfoWindow(marker: Marker): View? {
                        return null
                    }

                    override fun getInfoContents(marker: Marker): View {
                        // Markers without tag 200 are geocoded each time their window opens. Once
                        // a lookup has succeeded, the stored title is reused.
                        if (marker.tag == null || marker.tag != 200)
                            fetchAddress(
                                marker,
                                marker.position.latitude,
                                marker.position.longitude
                            )

                        // Build the layout for the info window, title and snippet.
                        val infoWindow = LinearLayout(context)
                        infoWindow.orientation = LinearLayout.VERTICAL
                        val title = TextView(context)
                        title.setTextColor(Color.BLACK)
                        title.gravity = Gravity.CENTER
                        title.setTypeface(null, Typeface.NORMAL)
                        title.text = marker.title
                        val snippet = TextView(context)
                        snippet.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorAccent))
                        snippet.gravity = Gravity.CENTER
                        snippet.setTypeface(null, Typeface.NORMAL)
                        snippet.text = marker.snippet
                        // The snippet is added first, so it appears above the title.
                        infoWindow.addView(snippet)
                        infoWindow.addView(title)
                        return infoWindow
                    }
                })

                // With two or more points, the start dot is drawn and the camera animates to fit
                // all points with 120 px padding. A single point gives bounds with no extent, so
                // the camera instead jumps to that point at zoom 16.
                if (routePoints.size > 1) {
                    MarkerOptions().apply {
                        anchor(0.5f, 0.5f)
                        position(
                            LatLng(
                                routePoints.first().latitude,
                                routePoints.first().longitude
                            )
                        )
                        icon(
                            getBitmapDescriptor(R.drawable.ic_dot_marker)
                        )
                        addMarker(this)
                    }

                    val bounds: LatLngBounds = builder.build()
                    animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 120))
                } else {
                    moveCamera(CameraUpdateFactory.newLatLngZoom(routePoints.last(), 16f))
                }
            }
        }
    }

    /* function to bind xml viewItemProgress visibility.*/
    private fun setItemProgressVisible(visibility: Boolean) {
        // Shows or hides the itemProgressBar container.
        if (visibility) requireView().findViewById<RelativeLayout>(R.id.itemProgressBar).show()
        else requireView().findViewById<RelativeLayout>(R.id.itemProgressBar).hide()
    }

    /**
     * Used for every SUCCESS that is not a start, including one caused by a stop that
     * autoStopRunnable sent.
     */
    private fun resetTrackingButton() {
        requireView().findViewById<AppCompatButton>(R.id.locationTrackingBtn).text =
            resources.getString(R.string.live_tracking)
        showSnackbar(resources.getString(R.string.live_tracking_stopped))
    }
}
