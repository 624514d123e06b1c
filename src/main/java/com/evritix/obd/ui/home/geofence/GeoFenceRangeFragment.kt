/*
 * Shows a map on which the user sets the radius of a geofence and then submits it; the centre and
 * other data arrive as a navigation argument. The seek bar writes each new radius straight into
 * args.geoFenceData and redraws the fence. drawFence needs the map, which is only assigned in
 * onMapReady, so its map calls are skipped by safe calls until then. The create button sends that
 * same args.geoFenceData to GeoFenceViewModel. The view model's response LiveData drives the
 * loading state and error display, and on success navigation back past the tracker screen.
 */
package com.evritix.obd.ui.home.geofence

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.evritix.obd.R
import com.evritix.obd.ui.base.DataLoader
import com.evritix.obd.ui.home.BaseTrackerFragment
import com.evritix.obd.util.DistanceFormatter
import com.evritix.obd.util.MapHelper
import com.evritix.obd.view.ext.hide
import com.evritix.obd.view.ext.invisible
import com.evritix.obd.view.ext.drawThumb
import com.evritix.obd.view.ext.show
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatButton

class GeoFenceRangeFragment : BaseTrackerFragment(), OnMapReadyCallback {
    /**
     * Created in onCreateView, so it already exists when onViewCreated attaches observers to it.
     */
    private lateinit var geoFenceViewModel: GeoFenceViewModel

    /**
     * Null until onMapReady runs.
     */
    private var googleMap: GoogleMap? = null
    private lateinit var mapFragment: SupportMapFragment

    private val args: GeoFenceRangeFragmentArgs by navArgs()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        geoFenceViewModel =
            ViewModelProvider(this).get(GeoFenceViewModel::class.java)
        return inflater.inflate(R.layout.fragment_geofence_range, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        showToolbarTitle(resources.getString(R.string.create_geo_fence))

        mapFragment = childFragmentManager.findFragmentById(R.id.geoFenceMap) as SupportMapFragment
        mapFragment.getMapAsync(this)

        // The thumb starts with the label 1, which is progress 0 plus one.
        requireView().findViewById<SeekBar>(R.id.geofenceRangeSeek).drawThumb("1")

        requireView().findViewById<SeekBar>(R.id.geofenceRangeSeek).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar?,
                progress: Int,
                fromUser: Boolean
            ) {
                // Progress is zero-based, so the shown value and the radius both start at 1.
                // Progress 0 gives radius 1.0, and progress 9 gives 10.0.
                requireView().findViewById<SeekBar>(R.id.geofenceRangeSeek).drawThumb((progress + 1).toString())
                // Changes the navigation argument object itself, so the create button always sends
                // the last value chosen. If the seek bar is never moved, the radius stays at
                // whatever the argument carried.
                args.geoFenceData.radius = (requireView().findViewById<SeekBar>(R.id.geofenceRangeSeek).progress + 1).toDouble()
                drawFence()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })

        // Observed with the view's lifecycle, so updates stop once the view is destroyed.
        geoFenceViewModel.getResponseLiveData().observe(viewLifecycleOwner, object :
            Observer<DataLoader<String>> {
            override fun onChanged(result: DataLoader<String>) {
                when (result.status) {
                    DataLoader.Status.SUCCESS -> {
                        val successMsg =
                            result.message ?: resources.getString(R.string.SUCCESS_CREATED)
                        showToast(successMsg)
                        // Pops through trackerFragment inclusive, so that screen also leaves the
                        // back stack. The loading state is not reset on this path.
                        findNavController().popBackStack(R.id.trackerFragment, true)
                    }
                    DataLoader.Status.ERROR -> {
                        showLoading(false)
                        showErrorMessage(result.code, result.message)
                    }
                    DataLoader.Status.LOADING -> showLoading(true)
                    else -> showLoading(false)
                }
            }
        })

        requireView().findViewById<AppCompatButton>(R.id.geofenceCreate).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Every tap sends a new request. The button is only taken away once the observer
                // receives LOADING.
                geoFenceViewModel.addGeoFence(args.geoFenceData)
            }

        })
    }

    private fun drawFence() {
        // Clears the map first, so each redraw leaves exactly one marker and one circle.
        googleMap?.clear()
        val center = LatLng(
            args.geoFenceData.latitude,
            args.geoFenceData.longitude
        )
        googleMap?.addMarker(MarkerOptions().apply {
            // Anchoring at the icon's centre puts the middle of the marker on the fence centre.
            anchor(0.5f, 0.5f)
            position(center)
            icon(
                getBitmapDescriptor(
                    R.drawable.ic_marker_geofence
                )
            )
        })

        val circle = googleMap?.addCircle(
            CircleOptions().apply {
                center(center)
                // The stored radius goes through DistanceFormatter.toMeters because the circle
                // takes its radius in metres.
                radius(DistanceFormatter.INSTANCE.toMeters(args.geoFenceData.radius))
                fillColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.geoFenceRadius
                    )
                )
                strokeWidth(0f)
            }
        )

        // The zoom comes from MapHelper.getZoomLevel applied to the circle, so the camera follows
        // the radius. If the map is not ready, this whole call is skipped.
        googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(circle?.center, MapHelper.getZoomLevel(circle)))
    }

    /**
     * Turns off the zoom and compass controls, keeps the map for later redraws, and draws the
     * fence with the radius the argument holds.
     */
    override fun onMapReady(gMap: GoogleMap?) {
        gMap?.uiSettings?.setZoomControlsEnabled(false)
        gMap?.uiSettings?.setCompassEnabled(false)
        googleMap = gMap
        drawFence()
    }

    /**
     * Passing true swaps the create button for the progress bar, which stops further taps during
     * the request. Passing false brings the button back.
     */
    private fun showLoading(visibility: Boolean) {
        if (visibility) {
            requireView().findViewById<AppCompatButton>(R.id.geofenceCreate).invisible()
            requireView().findViewById<ProgressBar>(R.id.geoFenceProgress).show()
        } else {
            requireView().findViewById<ProgressBar>(R.id.geoFenceProgress).hide()
            requireView().findViewById<AppCompatButton>(R.id.geofenceCreate).show()
        }
    }
}
