/*
 * Shows one selected vehicle: its header details, its latest trip drawn on a Google map, and a
 * bottom-sheet list of geofences, plus shortcut icons to other screens. The vehicle picked in
 * SessionStore.trackersData fills the header and calls fetchLatestTrip on the view model. The
 * latestTrip LiveData then draws the route once the map exists. drawTripRoute is called both when
 * the trip succeeds and in onMapReady, so the route appears whichever finishes last. Geofences are
 * fetched at start and again whenever the loggedIn flag turns true, and their loading, success and
 * error states switch between a progress view, the list and an error text. onCreateView must
 * create the view model before onViewCreated, which attaches every observer to it.
 */
package com.evritix.obd.ui.home.tracker

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.location.Geocoder
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

import com.evritix.obd.R
import com.evritix.obd.session.SessionStore
import com.evritix.obd.ui.add.AddDeviceActivity
import com.evritix.obd.ui.base.DataLoader
import com.evritix.obd.ui.base.DataLoader.Status.ERROR
import com.evritix.obd.ui.base.DataLoader.Status.LOADING
import com.evritix.obd.ui.base.DataLoader.Status.SUCCESS
import com.evritix.obd.ui.home.BaseTrackerFragment
import com.evritix.obd.ui.home.HomeCallbacks
import com.evritix.obd.ui.home.alerts.AlertsActivity
import com.evritix.obd.ui.home.geofence.GeoFenceResponseModel
import com.evritix.obd.ui.home.models.TrackersResponseModel
import com.evritix.obd.ui.home.trackers.TrackersAdapter
import com.evritix.obd.ui.home.trackers.TrackersCallbacks
import com.evritix.obd.util.ImageLoader
import com.evritix.obd.util.StatusViewHelper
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
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import de.hdodenhof.circleimageview.CircleImageView

import java.util.Locale

/**
 * Acts as the listener for the vehicle strip, for geofence rows and for map readiness, so all taps
 * and the map callback land back in this fragment.
 */
class TrackerFragment : BaseTrackerFragment(),
        TrackersCallbacks,
        GeoFenceAdapter.GeoFenceListener,
        OnMapReadyCallback {

    /**
     * Set in onAttach to the hosting context, which onAttach requires to implement HomeCallbacks.
     */
    private var homeListener: HomeCallbacks? = null
    /**
     * Stays null until onMapReady runs; drawTripRoute does nothing while it is null.
     */
    private var map: GoogleMap? = null
    /**
     * Assigned in onCreateView, which runs before onViewCreated reads it.
     */
    private lateinit var trackerViewModel: TrackerViewModel
    private lateinit var mapFragment: SupportMapFragment

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The map is a child fragment of this layout, and getMapAsync reports back through
        // onMapReady.
        mapFragment = childFragmentManager.findFragmentById(R.id.trackerMap) as SupportMapFragment
        mapFragment.getMapAsync(this)
        // Disabling the seek bar leaves the fuel level readable while touches no longer move it.
        val fuelBar = requireView().findViewById<SeekBar>(R.id.trackerFuelBar)
        fuelBar.isEnabled = false
        val bottomSheetBehaviour = BottomSheetBehavior.from(
            requireView().findViewById<ConstraintLayout>(R.id.trackerBottomSheet)
        )
        // The toggle listener uses this 0.15 ratio when it sends the sheet to STATE_HALF_EXPANDED.
        bottomSheetBehaviour.setHalfExpandedRatio(0.15f)
        // The vehicle strip hands its taps to this screen: a vehicle selects it, the add row adds one.
        requireView().findViewById<RecyclerView>(R.id.trackerList).adapter = TrackersAdapter(ArrayList(), this)
            .apply { submitTrackers(SessionStore.INSTANCE.trackersResult.value?.data?.data?.filterNotNull()) }
        // A null selection is ignored. Otherwise missing names show "NA" and a missing fuel level
        // shows as 0, for example fuelLevel 42 gives "42%" and bar progress 42. Each new selection
        // also asks for its latest trip and collapses the sheet.
        SessionStore.INSTANCE.trackersData.observe(viewLifecycleOwner, object : Observer<TrackersResponseModel.Data> {
            override fun onChanged(data: TrackersResponseModel.Data?) {
                if (data == null) return
                ImageLoader.loadTrackerImage(requireView().findViewById<CircleImageView>(R.id.trackerPic), data.img)
                requireView().findViewById<AppCompatTextView>(R.id.trackerVehicleName).setText(data.name ?: "NA")
                requireView().findViewById<AppCompatTextView>(R.id.trackerName).setText(data.driverName ?: "NA")
                requireView().findViewById<AppCompatTextView>(R.id.trackerFuelPercentage).setText("${data.fuelLevel ?: 0}%")
                fuelBar.progress = data.fuelLevel ?: 0
                requireView().findViewById<AppCompatTextView>(R.id.trackerTime).setText(DateUtils.formatMonthDayTime(data.updateAt))
                requireView().findViewById<AppCompatTextView>(R.id.trackerStatus).let {
                    StatusViewHelper.setEngineStatus(it, data.stauts)
                }
                // Starts the trip request whose states the latestTrip observer below handles.
                trackerViewModel.fetchLatestTrip()
                bottomSheetBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED)
            }
        }
        )
        // The flag is reset to false right after fetching, so each true value causes one geofence
        // fetch; the false write reaches this observer again and the if skips it.
        SessionStore.INSTANCE.loggedIn.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(loggedIn: Boolean) {
                if (loggedIn) {
                    trackerViewModel.fetchGeoFences()
                    SessionStore.INSTANCE.loggedIn.value = false
                }
            }
        }
        )
        // Maps each load state to the geofence area: LOADING shows the spinner, SUCCESS shows the
        // list, and ERROR shows the error text.
        trackerViewModel.geoFences.observe(
            viewLifecycleOwner,
            object : Observer<DataLoader<List<GeoFenceResponseModel.Doc>>> {
                override fun onChanged(data: DataLoader<List<GeoFenceResponseModel.Doc>>) {
                    when (data.status) {
                        SUCCESS -> {
                            updateListVisibility(false)
                            // Relies on a SUCCESS result carrying a non-null list; a null list
                            // throws here.
                            showGeoFences(data.data!!)
                        }
                        ERROR -> {
                            showGeoFenceError(data.code, data.message)
                        }
                        LOADING -> {
                            updateListVisibility(true)
                        }
                        else -> {
                            updateListVisibility(false)
                        }
                    }
                }
            }
        )
        // On SUCCESS the route is drawn from latestTrip.value, not from this data argument;
        // drawTripRoute reads the LiveData itself.
        trackerViewModel.latestTrip.observe(viewLifecycleOwner, object : Observer<DataLoader<LatestTripResponseModel.Trip>> {
            override fun onChanged(data: DataLoader<LatestTripResponseModel.Trip>) {
                when (data.status) {
                    SUCCESS -> {
                        updateTripProgress(false)
                        updateTripStatus(getString(R.string.latest_driving_history))
                        drawTripRoute()
                    }
                    ERROR -> {
                        showTripError(data.code, data.message)
                    }
                    LOADING -> {
                        updateTripProgress(true)
                    }
                    else -> {
                        updateTripProgress(false)
                    }
                }
            }
        }
        )
        // This icon gets a listener that does nothing, so taps on it have no effect.
        requireView().findViewById<AppCompatImageView>(R.id.trackerCar_home_track).setOnClickListener(NoOpClickListener)
        // The hotspot dialog appears only when a vehicle is selected, and its message joins the
        // name and password lines with a newline.
        requireView().findViewById<AppCompatImageView>(R.id.trackerCar_home_wifi).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val data = SessionStore.INSTANCE.trackersData.value
                if (data != null) {
                    MaterialAlertDialogBuilder(requireContext())
                            .setIcon(R.mipmap.ic_launcher)
                            .setTitle(resources.getString(R.string.hotspot_details))
                            .setMessage(resources.getString(R.string.wi_fi_name) + ": " + data.wifiName + "\n" + resources.getString(R.string.wi_fi_password) + ": " + data.wifiPwd)
                            .setNeutralButton(resources.getString(R.string.ok), DismissHotspotDialogListener)
                            .show()
                }
            }
        }
        )
        // Opens AlertsActivity as a separate activity rather than through the navigation graph.
        requireView().findViewById<AppCompatImageView>(R.id.trackerCarLlMap)
                .setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startActivity(Intent(requireContext(), AlertsActivity::class.java))
            }
        }
        )
        requireView().findViewById<AppCompatImageView>(R.id.trackerCarLlReport).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                findNavController().navigate(TrackerFragmentDirections.aboutDeviceAction())
            }
        }
        )
        requireView().findViewById<AppCompatImageView>(R.id.trackerCarLevels).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                findNavController().navigate(TrackerFragmentDirections.diagnosticsAction())
            }
        }
        )
        // Clears the stored ids in SessionStore before moving to the update-device screen.
        requireView().findViewById<AppCompatImageView>(R.id.trackers_car_setting).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                SessionStore.INSTANCE.clearIds()
                findNavController().navigate(TrackerFragmentDirections.updateDeviceAction())
            }
        }
        )
        requireView().findViewById<AppCompatImageView>(R.id.trackerCar_home_set).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                findNavController().navigate(TrackerFragmentDirections.geoFenceDetailsAction())
            }
        }
        )
        requireView().findViewById<AppCompatImageView>(R.id.trackerCar_home_log).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                findNavController().navigate(TrackerFragmentDirections.updateDeviceImageAction())
            }
        }
        )
        // The geofence heading toggles the sheet between expanded and half expanded.
        val showGeoFenceListListener = BottomSheetToggleListener(bottomSheetBehaviour)
        requireView().findViewById<AppCompatTextView>(R.id.geo_fence_show_list).setOnClickListener(showGeoFenceListListener)
        bottomSheetBehaviour.addBottomSheetCallback(BottomSheetStateCallback())
        // Runs the first tracker refresh and geofence fetch as soon as the observers above are
        // attached.
        trackerViewModel.apply {
            refreshTrackers()
            fetchGeoFences()
        }
    }

    /**
     * Hides the spinner and list and shows the error text. Code 9999 shows the message or the
     * network string, code 1000 always shows its fixed string even when a message exists, and any
     * other code shows the message or a generic string.
     */
    private fun showGeoFenceError(errorCode: Int, msg: String?) {
        requireView().findViewById<ViewGroup>(R.id.itemProgressBar).hide()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).hide()
        requireView().findViewById<TextView>(R.id.trackerGeoFenceError).show()
        requireView().findViewById<TextView>(R.id.trackerGeoFenceError).setText(
                when (errorCode) {
                    9999 -> msg ?: getString(R.string.ERROR_NETWORK)
                    1000 -> getString(R.string.ERROR_GEO_FENCE_TRIP)
                    else -> msg ?: getString(R.string.ERROR_SOMETHING)
                }
        )
    }

    /**
     * Uses the same code mapping as the geofence error, with its own string for 1000, and writes
     * the result into the trip status line after hiding the spinner.
     */
    private fun showTripError(errorCode: Int, msg: String?) {
        updateTripProgress(false)
        updateTripStatus(
                when (errorCode) {
                    9999 -> msg ?: getString(R.string.ERROR_NETWORK)
                    1000 -> getString(R.string.ERROR_LATEST_TRIP)
                    else -> msg ?: getString(R.string.ERROR_SOMETHING)
                }
        )
    }

    /**
     * Rebuilds the whole map from the current latest trip. Every GPS point goes into one
     * round-jointed geodesic polyline and into a bounds builder. A start marker is placed on the
     * first point and an end marker on the last, and the camera is fitted to the bounds.
     */
    private fun drawTripRoute() {
        if (map == null) return
        // Clearing comes before the empty-trip check, so a trip with no GPS points leaves the map
        // blank instead of showing the previous route.
        map?.clear()
        val latestTrip = trackerViewModel.latestTrip.value?.data
        var position: LatLng?
        val pathPoints: ArrayList<LatLng>
        val builder = LatLngBounds.Builder()
        if (latestTrip?.gPS.isNullOrEmpty()) return
        // This block only creates the empty point list that the loop fills.
        latestTrip!!.gPS.apply {
            pathPoints = ArrayList()
        }

        for (i in 0 until latestTrip.gPS.size) {
            position =
                    LatLng(latestTrip.gPS[i].latitude ?: 0.0, latestTrip.gPS[i].longitude ?: 0.0)
            pathPoints.add(position)
            builder.include(position)
        }
        val polylineOptions = PolylineOptions()
        polylineOptions.apply {
            color(ContextCompat.getColor(requireContext(), R.color.colorAccent))
            width(6f)
            geodesic(true)
            addAll(pathPoints)
        }
        // map was checked for null on entry and is only read on the main thread here.
        val polyline: Polyline = map!!.addPolyline(polylineOptions)
        polyline.apply {
            setJointType(JointType.ROUND)
        }
        map?.let {
            it.addMarker(
                    MarkerOptions().apply {
                        // Anchoring at (0.5, 1.0) puts the bottom centre of the icon on the
                        // coordinate.
                        anchor(0.5f, 1.0f)
                        position(
                                LatLng(
                                        latestTrip.gPS[0].latitude ?: 0.0,
                                        latestTrip.gPS[0].longitude ?: 0.0
                                )
                        )
                        title(DateUtils.formatDateTimeShort(latestTrip.startTime))
                        // A placeholder that reverseGeocodeMarker overwrites the first time the
                        // marker's window is built.
                        snippet(resources.getString(R.string.fetching_address))
                        icon(getBitmapDescriptor(R.drawable.ic_marker))
                    }
            )
        }

        map?.let {
            it.addMarker(
                    MarkerOptions().apply {
                        anchor(0.5f, 1.0f)
                        position(
                                LatLng(
                                        latestTrip.gPS.last().latitude ?: 0.0,
                                        latestTrip.gPS.last().longitude ?: 0.0
                                )
                        )
                        title(DateUtils.formatDateTimeShort(latestTrip.endTime))
                        snippet(resources.getString(R.string.fetching_address))
                        icon(getBitmapDescriptor(R.drawable.ic_marker))
                    }
            )
            val bounds = builder.build()
            // Fits every route point into view with 120 pixels of padding on each side.
            it.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 120))
        }

        // getInfoContents returns null because getInfoWindow supplies the whole window: the title
        // in accent colour above the snippet in black.
        map?.setInfoWindowAdapter(object : GoogleMap.InfoWindowAdapter {
            override fun getInfoContents(marker: Marker): View? {
                return null
            }

            @SuppressLint("ResourceAsColor")
            override fun getInfoWindow(marker: Marker): View? {
                // A tag of 200 marks a marker whose address has already been resolved
                if (marker.tag == null || marker.tag != 200)
                    // The lookup runs before the views are built, so the snippet read below
                    // already holds the address or the failure text.
                    reverseGeocodeMarker(marker, marker.position.latitude, marker.position.longitude)
                val info = LinearLayout(context)
                info.apply {
                    orientation = LinearLayout.VERTICAL
                }
                val snippet = TextView(context)
                snippet.apply {
                    setTextColor(Color.BLACK)
                    gravity = Gravity.CENTER
                    setTypeface(null, Typeface.NORMAL)
                    text = marker.snippet
                }
                val title = TextView(context).apply {
                    setTextColor(ContextCompat.getColor(requireContext(), R.color.colorAccent))
                    gravity = Gravity.CENTER
                    setTypeface(null, Typeface.NORMAL)
                    text = marker.title
                }
                info.addView(title)
                info.addView(snippet)
                return info
            }
        })
    }

    /**
     * Asks the platform Geocoder for one address. On success the snippet becomes the first address
     * line followed by the non-null locality, admin area, country and postal code, for example
     * "<line>, \nPune, Maharashtra, India\n" when the postal code is null. The tag is then set to
     * 200. A null or empty result, or any exception, sets the failure text and leaves the tag
     * unset, so the next window opening tries again.
     */
    private fun reverseGeocodeMarker(marker: Marker, lat: Double, lng: Double) {
        try {
            val coder = Geocoder(requireContext(), Locale.getDefault())
            val geocodeResults = coder.getFromLocation(lat, lng, 1)
            geocodeResults?.let {
                if (!geocodeResults.isEmpty()) {
                    val addressModel = geocodeResults[0]
                    marker.setSnippet(
                            addressModel.getAddressLine(0) + ", \n" + listOfNotNull(addressModel.locality, addressModel.adminArea, addressModel.countryName, addressModel.postalCode).joinToString(", ") + "\n"
                    )
                    marker.tag = 200
                    return
                }
            }
            marker.setSnippet(resources.getString(R.string.fetching_address_failed))
        } catch (e: Exception) {
            e.printStackTrace()
            marker.setSnippet(resources.getString(R.string.fetching_address_failed))
        }

    }

    /**
     * The layout manager and animator are set only when the list has no adapter yet; a new adapter
     * holding the given list replaces the old one on every call.
     */
    private fun showGeoFences(geoFences: List<GeoFenceResponseModel.Doc>) {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).let {
            if (it.adapter == null) {
                requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
                    layoutManager = androidx.recyclerview.widget.LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                    itemAnimator = DefaultItemAnimator()
                }
            }
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter =
                    GeoFenceAdapter(geoFences, this)
        }
    }

    /**
     * Closes the hotspot dialog by cancelling it.
     */
    object DismissHotspotDialogListener :
            DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.cancel()
        }
    }

    /**
     * Hides the error text first in both branches, then shows either the spinner or the list.
     */
    private fun updateListVisibility(isLoading: Boolean) {
        requireView().findViewById<TextView>(R.id.trackerGeoFenceError).hide()
        if (isLoading) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).hide()
            requireView().findViewById<ViewGroup>(R.id.itemProgressBar).show()
        } else {
            requireView().findViewById<ViewGroup>(R.id.itemProgressBar).hide()
            requireView().findViewById<RecyclerView>(R.id.recyclerView).show()
        }
    }

    /**
     * While loading, the status line also switches to the fetching text; when not loading, only
     * the spinner is hidden.
     */
    private fun updateTripProgress(isLoading: Boolean) {
        if (isLoading) {
            requireView().findViewById<ProgressBar>(R.id.trackerTripProgress).show()
            updateTripStatus(resources.getString(R.string.fetch_latest_trip))
        } else {
            requireView().findViewById<ProgressBar>(R.id.trackerTripProgress).hide()
        }
    }

    /**
     * A null text falls back to the latest-driving-history label.
     */
    private fun updateTripStatus(txt: String?) {
        requireView().findViewById<TextView>(R.id.trackerTripStatus).text =
                txt ?: resources.getString(R.string.latest_driving_history)
    }

    /**
     * Writing the selection into SessionStore triggers the trackersData observer in onViewCreated.
     * The strip is then redrawn in full so every row binds again after the change.
     */
    override fun onTrackerClick(data: TrackersResponseModel.Data) {
        SessionStore.INSTANCE.trackersData.value = data
        requireView().findViewById<RecyclerView>(R.id.trackerList).adapter?.notifyDataSetChanged()
    }

    override fun onAddTrackerClick() {
        // A tap on the add row sends the user to add a device.
        startActivity(Intent(requireView().findViewById<ConstraintLayout>(R.id.trackerParent).context, AddDeviceActivity::class.java))
    }

    /**
     * Passes the tapped geofence to the view-geofence destination.
     */
    override fun onItemClick(data: GeoFenceResponseModel.Doc) {
        findNavController().navigate(TrackerFragmentDirections.viewGeoFenceAction(data))
    }

    /**
     * Selection in the strip is handled through onTrackerClick, so this callback returns at once.
     */
    override fun onTrackerSelected(data: TrackersResponseModel.Data) {
        return
    }

    /**
     * Only the positive button calls deleteGeoFence; the negative button just cancels the dialog.
     */
    override fun onDeleteClick(data: GeoFenceResponseModel.Doc) {
        val builder = AlertDialog.Builder(requireContext())
        builder.apply {
            setTitle(resources.getString(R.string.app_name))
            setMessage(resources.getString(R.string.delete_geofence_dialog))
            setIcon(R.mipmap.ic_launcher)
            setPositiveButton(resources.getString(R.string.yes)) { dialog, id ->
                trackerViewModel.deleteGeoFence(data)
            }
            setNegativeButton(resources.getString(R.string.cancel), CancelGeoFenceDeleteListener)
            show()
        }
    }

    /**
     * Closes the delete confirmation without changing anything.
     */
    object CancelGeoFenceDeleteListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.cancel()
        }
    }

    /**
     * Has an empty onClick, so a view given it ignores taps.
     */
    object NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View?) {

        }
    }

    /**
     * Any state other than expanded goes to expanded, and expanded goes to half expanded, which
     * uses the 0.15 ratio from onViewCreated.
     */
    class BottomSheetToggleListener(private val bottomSheetBehaviour: BottomSheetBehavior<*>) :
            View.OnClickListener {
        override fun onClick(v: View?) {
            val state =
                    if (bottomSheetBehaviour.state != BottomSheetBehavior.STATE_EXPANDED)
                        BottomSheetBehavior.STATE_EXPANDED
                    else if (bottomSheetBehaviour.state == BottomSheetBehavior.STATE_EXPANDED)
                        BottomSheetBehavior.STATE_HALF_EXPANDED
                    else return
            bottomSheetBehaviour.setState(state)
        }
    }

    /**
     * Both callbacks are empty, so adding this callback does not react to sheet state changes or
     * to slides.
     */
    class BottomSheetStateCallback : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {

        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {

        }
    }

    /**
     * Attaching to a host that does not implement HomeCallbacks throws a RuntimeException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is HomeCallbacks) {
            homeListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement HomeCallbacks")
        }
    }

    /**
     * Only calls super.
     */
    override fun onDetach() {
        super.onDetach()
    }

    /**
     * Only calls super.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The view model is scoped to this fragment and is created before inflation, so it exists when
     * onViewCreated attaches its observers.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        trackerViewModel = ViewModelProvider(this).get(TrackerViewModel::class.java)
        return inflater.inflate(R.layout.fragment_tracker, container, false)
    }

    /**
     * Hides the zoom buttons and compass, keeps the map, then draws any trip that arrived before
     * the map was ready.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        googleMap?.uiSettings?.setZoomControlsEnabled(false)
        googleMap?.uiSettings?.setCompassEnabled(false)
        map = googleMap
        drawTripRoute()
    }
}
