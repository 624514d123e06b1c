/*
 * Shows a tracker's trip history on a Google map, with a list of trips below it. Checking a range
 * button (today, week or month) asks the view model for trips from that range's start up to now.
 * The observer on tripsLiveData toggles the progress bar and, on success, acts on whichever button
 * is checked: today and week fill the trip list, and month draws one heatmap of every GPS point.
 * Picking a trip from the list draws its route with start and end markers, and each marker's info
 * window looks up its address. All drawing waits for the map, which arrives asynchronously in
 * onMapReady; until then googleMap is null and drawing does nothing.
 */
package com.evritix.obd.ui.home.history

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.location.Geocoder
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.evritix.obd.R
import com.evritix.obd.session.SessionStore
import com.evritix.obd.ui.base.DataLoader
import com.evritix.obd.ui.home.BaseTrackerFragment
import com.evritix.obd.ui.home.HomeCallbacks
import com.evritix.obd.util.MapHelper
import com.evritix.obd.view.ext.hide
import com.evritix.obd.view.ext.show
import com.evritix.obd.util.recording.DateUtils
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
import com.google.android.gms.maps.model.TileOverlayOptions
import com.google.maps.android.heatmaps.Gradient
import com.google.maps.android.heatmaps.HeatmapTileProvider
import java.util.ArrayList
import java.util.Locale

/**
 * Serves as its own map-ready callback, click listener for the three map buttons, and trip-click
 * listener for the list adapter.
 */
class HistoryFragment : BaseTrackerFragment(), OnMapReadyCallback, View.OnClickListener, HistoryAdapter.OnTripClickListener {

    /**
     * Assigned in onCreateView, so it is ready before onViewCreated attaches the observer and
     * makes the first fetch.
     */
    private lateinit var historyViewModel: HistoryViewModel
    private lateinit var mapFragment : SupportMapFragment
    /**
     * Stays null until onMapReady runs, and every drawing path goes through a null-safe let.
     */
    private var googleMap: GoogleMap? = null
    /**
     * Written by drawTripRoute and read by the directions button to choose between a route link
     * and a single-location link.
     */
    private var selectedTrip: HistoryResponseModel.Data.Trip? = null
    private var homeListener: HomeCallbacks? = null
    /**
     * Kept after drawHistoryHeatmap builds it; map.clear() removes the drawn overlay but leaves
     * this field as it is.
     */
    private var heatmapOverlay: HeatmapTileProvider? = null
    private var tripBounds: LatLngBounds? = null
    /**
     * Paired index for index with heatmapWeights to build the heatmap Gradient, so both arrays
     * must keep the same length, six here.
     */
    private val heatmapColors = intArrayOf(
        Color.parseColor("#556897"),
        Color.parseColor("#556897"),
        Color.parseColor("#556897"),
        Color.parseColor("#556897"),
        Color.parseColor("#556897"),
        Color.parseColor("#556897")
    )
    /**
     * Start points for the gradient colours, rising from 0.1 to 0.8.
     */
    private val heatmapWeights = floatArrayOf(0.1f, 0.2f, 0.3f, 0.4f, 0.6f, 0.8f)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Only the SUCCESS branch of the observer calls this. It acts on the button checked now, not
     * on the range that produced the data.
     */
    private fun refreshSelectedRange() {
        when (requireView().findViewById<RadioGroup>(R.id.historyRadioGroup).checkedRadioButtonId) {
            R.id.historyMonth -> {
                showMonthHistory()
            }
            R.id.historyToday -> {
                submitHistoryList()
            }
            R.id.historyWeek -> {
                submitCachedHistoryList()
            }
            else -> {
                showSnackbar(resources.getString(R.string.ERROR_SOMETHING))
            }
        }
    }

    /**
     * Depends on a SUCCESS result being present: the !! calls throw if the live data has no value
     * or its data is null.
     */
    private fun submitHistoryList() {
        val adapter = requireView().findViewById<RecyclerView>(R.id.historyRecycler).adapter as HistoryAdapter
        val data = historyViewModel.tripsLiveData.value!!.data!!
        adapter.updateTrips(data)
    }

    private fun submitCachedHistoryList() {
        val adapter = requireView().findViewById<RecyclerView>(R.id.historyRecycler).adapter as HistoryAdapter
        val data = historyViewModel.tripsLiveData.value!!.data!!
        adapter.updateTrips(data)
    }

    /**
     * Saves the map for later drawing and turns off the built-in zoom buttons and map toolbar.
     */
    override fun onMapReady(gMap: GoogleMap?) {
        gMap?.uiSettings?.isZoomControlsEnabled = false //in-app maps zoom control
        gMap?.uiSettings?.isMapToolbarEnabled = false
        googleMap = gMap
    }

    /**
     * Converts a trip's GPS fixes into a polyline and a bounding box, then fits the camera to it.
     * A null latitude or longitude becomes 0.0. A three-point trip, for example, gives a
     * three-vertex line with markers on points 0 and 2.
     */
    private fun drawTripRoute(trip: HistoryResponseModel.Data.Trip?) {
        // Set before the map check, so the directions button knows the trip even if the map is not
        // ready yet.
        selectedTrip = trip
        googleMap?.let {
            // Clearing first also removes any month heatmap overlay, so a route and a heatmap
            // never appear together.
            it.clear()
            // With no GPS points the map stays cleared and the camera does not move.
            if (!trip?.gPS.isNullOrEmpty()) {
                val pointsOfRoute: ArrayList<LatLng> = ArrayList()
                val builder = LatLngBounds.Builder()
                for (i in trip?.gPS?.indices!!) {
                    val latLng = LatLng(trip.gPS[i].latitude ?: 0.0, trip.gPS[i].longitude ?: 0.0)
                    pointsOfRoute.add(latLng)
                    builder.include(latLng)
                }

                val polyLine = it.addPolyline(
                    PolylineOptions()
                        .color(ContextCompat.getColor(requireContext(), R.color.colorAccent))
                        .width(6.0f)
                        .geodesic(true)
                        .addAll(pointsOfRoute)
                )
                polyLine.jointType = JointType.ROUND

                // Start marker, anchored at its bottom centre and titled with the trip's start
                // time.
                it.addMarker(
                    MarkerOptions()
                        .anchor(0.5f, 1.0f)
                        .position(LatLng(trip.gPS.first().latitude ?: 0.0, trip.gPS.first().longitude ?: 0.0))
                        .title(DateUtils.formatDateTimeShort(trip.startTime))
                        .icon(getBitmapDescriptor(R.drawable.ic_marker))
                )
                // End marker; for a one-point trip it sits on top of the start marker.
                it.addMarker(
                    MarkerOptions()
                        .anchor(0.5f, 1.0f)
                        .position(LatLng(trip.gPS.last().latitude ?: 0.0, trip.gPS.last().longitude ?: 0.0))
                        .title(DateUtils.formatDateTimeShort(trip.endTime))
                        .icon(getBitmapDescriptor(R.drawable.ic_marker))
                )

                // Returns a complete custom view from getInfoWindow, which is why getInfoContents
                // returns null.
                it.setInfoWindowAdapter(object : GoogleMap.InfoWindowAdapter {
                    override fun getInfoContents(marker: Marker): View? {
                        return null
                    }

                    @SuppressLint("ResourceAsColor")
                    override fun getInfoWindow(marker: Marker): View? {
                        // Tag 200 marks a marker whose address was already resolved
                        if (marker.tag == null || marker.tag != 200) {
                            // The address lookup runs on the spot each time the window opens. A
                            // failed lookup leaves the tag unset, so the next tap tries again.
                            fetchMarkerAddress(marker, marker.position.latitude, marker.position.longitude)
                        }
                        val info = LinearLayout(context)
                        info.orientation = LinearLayout.VERTICAL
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
                        // The address snippet goes above the time title.
                        info.addView(snippet)
                        info.addView(title)
                        return info
                    }
                })

                val bounds = builder.build()
                // Fits every route point into view with 120 px of padding.
                it.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 120))
            }
        }
    }

    /**
     * Called by the adapter. Trips without GPS only show a toast, which leaves the current drawing
     * and selectedTrip as they were.
     */
    override fun onTripSelected(trip: HistoryResponseModel.Data.Trip) {
        if(trip.gPS.isNullOrEmpty()){
            showToast(resources.getString(R.string.ERROR_NO_HISTORY))
        } else {
            drawTripRoute(trip)
        }
    }

    /** Show selected range of trips on map **/
    private fun showMonthHistory() {
        // A null value is allowed, so an unloaded state ends in the toast rather than a
        // crash.
        val monthsHistory = historyViewModel.tripsLiveData.value?.data
        // Catches both an empty list and a null value before any drawing starts.
        if (monthsHistory.isNullOrEmpty()) {
            showToast(resources.getString(R.string.ERROR_NO_HISTORY))
            return
        }
        drawHistoryHeatmap(monthsHistory)
    }

    /**
     * Merges the points of every trip into one unweighted list. Two trips of 4 and 6 fixes give 10
     * heat points, and a trip with null gPS adds none.
     */
    private fun drawHistoryHeatmap(data: List<HistoryResponseModel.Data.Trip>) {
        googleMap?.let { map ->
            map.clear()
            val builder = LatLngBounds.Builder()
            val points = ArrayList<LatLng>()
            data.forEach { trip ->
                trip.gPS?.forEach { gps ->
                    val latLng = LatLng(gps.latitude ?: 0.0, gps.longitude ?: 0.0)
                    points.add(latLng)
                    builder.include(latLng)
                }
            }
            // This check is needed because LatLngBounds.Builder.build() throws when nothing was
            // included, and the heatmap builder rejects empty data.
            if (points.isEmpty()) {
                showToast(resources.getString(R.string.ERROR_NO_HISTORY))
                return
            }
            val heatmapBuilder = HeatmapTileProvider.Builder()
            heatmapBuilder.data(points)
            heatmapBuilder.gradient(Gradient(heatmapColors, heatmapWeights))
            heatmapOverlay = heatmapBuilder.build()
            // Full opacity and a 40 px blur radius for each point.
            heatmapOverlay!!.setOpacity(1.0)
            heatmapOverlay!!.setRadius(40)
            googleMap?.addTileOverlay(
                TileOverlayOptions().tileProvider(heatmapOverlay!!)
            )
            tripBounds = builder.build()
            // Fits all heat points into view with 100 px of padding.
            googleMap?.moveCamera(CameraUpdateFactory.newLatLngBounds(tripBounds, 100))
        }
    }

    /**
     * Uses the view extension helpers to show or hide the progress bar.
     */
    private fun setProgressVisible(visibility: Boolean) {
        if (visibility){
            requireView().findViewById<ProgressBar>(R.id.historyProgress).show()
        }else{
            requireView().findViewById<ProgressBar>(R.id.historyProgress).hide()
        }
    }

    /**
     * Reverse-geocodes a marker's position on the calling thread and asks for at most one result.
     * An empty result or any exception, such as a missing geocoder backend, sets the failure text
     * as the snippet.
     */
    private fun fetchMarkerAddress(marker: Marker, latitude: Double, longitude: Double) {
        try {
            Log.d("Fetching location", "true")
            val geocoder = Geocoder(requireContext(), Locale.getDefault())
            val addresses = geocoder.getFromLocation(
                latitude,
                longitude,
                1
            )
            if (addresses.isNullOrEmpty()) {
                marker.snippet = resources.getString(R.string.fetching_address_failed)
            }else{
                val address = addresses.first()
                // The first address line, then locality, admin area, country and postal code, with
                // null parts skipped. With a null locality this gives "line, \nadminArea, country,
                // postcode\n".
                marker.snippet = "${address.getAddressLine(0)}, \n" + listOfNotNull(address.locality, address.adminArea, address.countryName, address.postalCode).joinToString(", ") + "\n"
                // Set only after a successful lookup, which stops later taps from geocoding again.
                marker.tag = 200
            }
        } catch (cause: Exception) {
            cause.printStackTrace()
            marker.snippet = resources.getString(R.string.fetching_address_failed)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Scoped to this fragment, so the same view model survives view recreation while the
        // fragment lives.
        historyViewModel = ViewModelProvider(this).get(HistoryViewModel::class.java)
        return inflater.inflate(R.layout.fragment_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starts empty; updateTrips fills it once a fetch succeeds.
        val historyAdapter = HistoryAdapter(ArrayList(), this)
        requireView().findViewById<RecyclerView>(R.id.historyRecycler).adapter = historyAdapter
        mapFragment = (childFragmentManager.findFragmentById(R.id.historyMap) as SupportMapFragment)
        // The map arrives later through onMapReady; fetch results that come earlier draw nothing
        // on the map.
        mapFragment.getMapAsync(this)

        requireView().findViewById<AppCompatImageView>(R.id.historyDirection).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.historyGlobe).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.historyExpand).setOnClickListener(this)

        // Each range runs from its start timestamp up to now. Month hides the list and the
        // directions button because it shows the heatmap instead.
        requireView().findViewById<RadioGroup>(R.id.historyRadioGroup).setOnCheckedChangeListener { _, checkedId ->
            val currentTimestamp = DateUtils.currentTimestamp()
            val startTimestamp: String?
            when (checkedId) {
                R.id.historyToday -> {
                    startTimestamp = DateUtils.yesterdayTimestamp()
                    requireView().findViewById<AppCompatImageView>(R.id.historyDirection).show()
                    requireView().findViewById<RecyclerView>(R.id.historyRecycler).show()
                }
                R.id.historyWeek -> {
                    startTimestamp = DateUtils.lastWeekTimestamp()
                    requireView().findViewById<AppCompatImageView>(R.id.historyDirection).show()
                    requireView().findViewById<RecyclerView>(R.id.historyRecycler).show()
                }
                R.id.historyMonth -> {
                    startTimestamp = DateUtils.lastMonthTimestamp()
                    requireView().findViewById<AppCompatImageView>(R.id.historyDirection).hide()
                    requireView().findViewById<RecyclerView>(R.id.historyRecycler).hide()
                }
                else -> {
                    showSnackbar(resources.getString(R.string.ERROR_SOMETHING))
                    return@setOnCheckedChangeListener
                }
            }
            // The result comes back through the tripsLiveData observer, not as a return value.
            historyViewModel.fetchTrips(startTimestamp, currentTimestamp)
        }
        // Tied to the view lifecycle, so updates stop once the view is destroyed.
        historyViewModel.tripsLiveData.observe(viewLifecycleOwner, Observer {
            when (it.status) {
                DataLoader.Status.SUCCESS -> {
                    setProgressVisible(false)
                    refreshSelectedRange()
                }
                DataLoader.Status.LOADING -> {
                    setProgressVisible(true)
                }
                DataLoader.Status.ERROR -> {
                    setProgressVisible(false)
                    showErrorMessage(it.code, it.message)
                }
                else -> {
                    setProgressVisible(false)
                }
            }
        })
        // The first fetch uses the same yesterday-to-now range as the today button.
        historyViewModel.fetchTrips(DateUtils.yesterdayTimestamp(), DateUtils.currentTimestamp())
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.historyDirection) {
            // With no selected trip that has points, it links to the tracker's last known position
            // from SessionStore; otherwise it links to the whole route.
            val uri = if(selectedTrip?.gPS.isNullOrEmpty()) {
                MapHelper.buildMapsUrl(SessionStore.INSTANCE.trackersData.value?.latitude, SessionStore.INSTANCE.trackersData.value?.longitude)
            } else MapHelper.buildRouteUrl(selectedTrip!!.gPS!!)
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
        } else if (v?.id == R.id.historyGlobe) {
            googleMap?.let {
                // Switches between satellite and normal maps. Any other map type goes to
                // satellite.
                if (it.mapType == GoogleMap.MAP_TYPE_SATELLITE) {
                    it.mapType = GoogleMap.MAP_TYPE_NORMAL
                } else {
                    it.mapType = GoogleMap.MAP_TYPE_SATELLITE
                }
            }
        } else if (v?.id == R.id.historyExpand) {
            // In month mode the expand button does nothing, so the list stays hidden; otherwise it
            // toggles the list between visible and gone.
            when (requireView().findViewById<RadioGroup>(R.id.historyRadioGroup).checkedRadioButtonId) {
                R.id.historyMonth -> {
                }
                else -> {
                    val historyRecycler = requireView().findViewById<RecyclerView>(R.id.historyRecycler)
                    historyRecycler.visibility = if (historyRecycler.visibility == View.GONE) View.VISIBLE else View.GONE
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement HomeCallbacks, or attaching fails with a
        // RuntimeException.
        if (context is HomeCallbacks) {
            homeListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement HomeCallbacks")
        }
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
