/*
 * Lets the user change the radius of an existing geofence, which arrives as a navigation argument,
 * and saves it through GeoFenceViewModel. The seek bar writes progress + 1 straight into
 * args.data.radius and redraws the marker and circle. The map is drawn once when it becomes ready
 * and again on every radius change. The update button sends the id and current radius, and the
 * view model's response LiveData then toggles the spinner, shows errors, or shows a toast and
 * navigates back on success.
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
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatButton

class EditGeofenceFragment : BaseTrackerFragment(), OnMapReadyCallback {
    /**
     * args.data is changed in place by the seek listener, so it always holds the working radius
     * that the update button sends.
     */
    private val args: ViewGeoFenceFragmentArgs by navArgs()
    private lateinit var mapFragment: SupportMapFragment
    private var map: GoogleMap? = null
    private lateinit var geoFenceViewModel: GeoFenceViewModel
    /**
     * True hides the update button and shows the progress bar, and false does the reverse, so the
     * button can't be pressed again while a request runs.
     */
    private fun setLoading(visibility: Boolean) {
        if (visibility) {
            requireView().findViewById<AppCompatButton>(R.id.geofenceUpdate).invisible()
            requireView().findViewById<ProgressBar>(R.id.geoFenceProgress).show()
        } else {
            requireView().findViewById<ProgressBar>(R.id.geoFenceProgress).hide()
            requireView().findViewById<AppCompatButton>(R.id.geofenceUpdate).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Inflate Layout for this fragment
        geoFenceViewModel = ViewModelProvider(this).get(GeoFenceViewModel::class.java)
        return inflater.inflate(R.layout.fragment_edit_geofence, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showToolbarTitle(resources.getString(R.string.geo_fence_details))
        mapFragment =
            childFragmentManager.findFragmentById(R.id.geoFenceMap) as SupportMapFragment
        mapFragment.getMapAsync(this)


        // Seeds the thumb label. The progress assignment below redraws it through the listener if
        // the stored radius is above 1.
        requireView().findViewById<SeekBar>(R.id.geofenceRangeSeek).drawThumb("1")
        requireView().findViewById<SeekBar>(R.id.geofenceRangeSeek).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            // Progress is zero-based, while the label and radius are one-based. For example,
            // progress 0 gives radius 1.0 and label "1", and progress 9 gives radius 10.0.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                requireView().findViewById<SeekBar>(R.id.geofenceRangeSeek).drawThumb("${progress + 1}")

                args.data.radius = (requireView().findViewById<SeekBar>(R.id.geofenceRangeSeek).progress + 1).toDouble()
                // Safe before the map loads, because every map call in drawGeofence is skipped
                // while map is null.
                drawGeofence()
            }
        })

        // This is the inverse of the listener's mapping. A null radius gives progress 0, and 5.0
        // gives 4. A fractional radius is truncated: 2.7 becomes progress 1, and the listener then
        // writes back 2.0. The listener fires only when the value differs from the current
        // progress.
        requireView().findViewById<SeekBar>(R.id.geofenceRangeSeek).progress = ((args.data.radius ?: 1.0) - 1.0).toInt()

        geoFenceViewModel.getResponseLiveData().observe(viewLifecycleOwner, Observer {
            when (it.status) {
                DataLoader.Status.LOADING -> {
                    setLoading(true)
                }
                // The spinner is left showing on success because the screen is popped right away.
                DataLoader.Status.SUCCESS -> {
                    showToast(it.message ?: resources.getString(R.string.SUCCESS_UPDATE))
                    findNavController().navigateUp()
                }
                DataLoader.Status.ERROR -> {
                    setLoading(false)
                    showErrorMessage(it.code, it.message)
                }
                else -> {
                    setLoading(false)
                }
            }
        })


        requireView().findViewById<AppCompatButton>(R.id.geofenceUpdate).setOnClickListener {
            // A missing id is sent as an empty string, and a missing radius as 1.0.
            geoFenceViewModel.updateGeoFence(args.data.id ?: "", args.data.radius ?: 1.0)
        }
    }


    /**
     * Clearing first keeps only one marker and one circle on the map. Missing coordinates fall
     * back to 0.0. The circle radius goes through DistanceFormatter.toMeters, and the camera jumps
     * instantly, centred on the circle, at the zoom MapHelper computes for it.
     */
    private fun drawGeofence() {
        map?.clear()
        val center = LatLng(args.data.latitude ?: 0.0, args.data.longitude ?: 0.0)
        map?.addMarker(MarkerOptions().apply {
            anchor(0.5F, 0.5F)
            position(center)
            icon(getBitmapDescriptor(R.drawable.ic_marker_geofence))
        })

        val circle: Circle? = map?.addCircle(
            CircleOptions().center(center)
                .radius(DistanceFormatter.INSTANCE.toMeters(args.data.radius))
                .fillColor(ContextCompat.getColor(requireContext(), R.color.geoFenceRadius))
                .strokeWidth(0F)
        )
        map?.moveCamera(
            CameraUpdateFactory.newLatLngZoom(
                circle?.center,
                MapHelper.getZoomLevel(circle),
            )
        )
    }

    /**
     * The map is stored before drawing, because drawGeofence reads the field rather than the
     * parameter.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        googleMap?.uiSettings?.isZoomControlsEnabled = false
        googleMap?.uiSettings?.isCompassEnabled = false
        map = googleMap

        drawGeofence()
    }
}
