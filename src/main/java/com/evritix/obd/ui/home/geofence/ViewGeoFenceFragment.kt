/*
 * Shows one saved geofence read-only: its name, its formatted radius, a reverse-geocoded address,
 * and a map with a marker and a shaded circle. onViewCreated fills the text fields, starts the
 * address lookup and requests the map asynchronously. When the map is ready, onMapReady stores it
 * and draws the fence. The toolbar button navigates to the edit screen with the same geofence data
 * that arrived in the navigation args.
 */
package com.evritix.obd.ui.home.geofence

import android.annotation.SuppressLint
import android.location.Geocoder
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.evritix.obd.R
import com.evritix.obd.ui.home.BaseTrackerFragment
import com.evritix.obd.util.DistanceFormatter
import com.evritix.obd.util.MapHelper
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.textfield.TextInputEditText
import java.util.Locale

class ViewGeoFenceFragment : BaseTrackerFragment(), OnMapReadyCallback {

    /**
     * This stays null until onMapReady runs, and drawGeoFence uses safe calls, so nothing is drawn
     * before then.
     */
    private var googleMap: GoogleMap? = null
    private val args: ViewGeoFenceFragmentArgs by navArgs()
    private lateinit var mapFragment: SupportMapFragment

    @SuppressLint("SetTextI18n")
    private fun updateAddressText() {
        val editText = requireView().findViewById<TextInputEditText>(R.id.fetchedAddress)
        editText.setText(resources.getString(R.string.fetching_address))

        // The lookup can wait on the network, so it runs on its own thread, and the text is set
        // back on the main thread through the view.
        val geocoder = Geocoder(requireContext(), Locale.getDefault())
        Thread {
            try {
                // A missing latitude or longitude is looked up as 0.0, and only one match is
                // requested.
                val addresses = geocoder.getFromLocation(
                    args.data.latitude ?: 0.0,
                    args.data.longitude ?: 0.0,
                    1
                )

                // An empty or null list shows the failure text, and any exception from the lookup,
                // such as an IOException, ends the same way in the catch block.
                if (addresses.isNullOrEmpty()) {
                    editText.post { editText.setText(editText.resources.getString(R.string.fetching_address_failed)) }
                } else {
                    val address = addresses.first()
                    val addressLines = address.getAddressLine(0)
                    val locality = address.locality
                    val adminArea = address.adminArea
                    val country = address.countryName
                    val postalCode = address.postalCode

                    // Parts that the geocoder does not know are left out.
                    val displayAddress =
                        listOfNotNull(addressLines, locality, adminArea, country, postalCode).joinToString(", ")
                    editText.post { editText.setText(displayAddress) }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                editText.post { editText.setText(editText.resources.getString(R.string.fetching_address_failed)) }
            }
        }.start()
    }

    private fun drawGeoFence() {
        // The map is cleared first so a redraw does not stack a second marker and circle on top of
        // the old ones.
        googleMap?.clear()

        val center = LatLng(args.data.latitude ?: 0.0, args.data.longitude ?: 0.0)

        googleMap?.addMarker(
            MarkerOptions()
                .anchor(0.5f, 0.5f)
                .position(center)
                .icon(getBitmapDescriptor(R.drawable.ic_marker_geofence))
        )

        // The stored radius is converted by DistanceFormatter because CircleOptions.radius takes
        // meters.
        val circle = googleMap?.addCircle(
            CircleOptions()
                .center(center)
                .radius(DistanceFormatter.INSTANCE.toMeters(args.data.radius))
                .fillColor(ContextCompat.getColor(requireContext(), R.color.geoFenceRadius))
                .strokeWidth(0f)
        )

        // The camera centers on the circle at a zoom level computed from it by MapHelper. If the
        // map is null then circle is null too, but the safe call on googleMap skips the whole
        // call.
        googleMap?.moveCamera(
            CameraUpdateFactory.newLatLngZoom(
                circle?.center,
                MapHelper.getZoomLevel(circle)
            )
        )
    }

    override fun onMapReady(googleMap: GoogleMap?) {
        googleMap?.uiSettings?.setZoomControlsEnabled(false)
        googleMap?.uiSettings?.setCompassEnabled(false)
        this.googleMap = googleMap
        drawGeoFence()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_view_geofence, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setToolbarTitle(resources.getString(R.string.geo_fence_details), true)
        val btnEdit = requireView().findViewById<TextView>(R.id.toolBarButton)
        btnEdit.text = resources.getString(R.string.edit)

        // getMapAsync calls onMapReady on this fragment once the map exists, so drawing happens
        // later rather than inline here.
        mapFragment = childFragmentManager.findFragmentById(R.id.geoFenceMap) as SupportMapFragment
        mapFragment.getMapAsync(this)

        requireView().findViewById<TextInputEditText>(R.id.fetchGeoFenceName).setText(args.data.name)
        requireView().findViewById<TextInputEditText>(R.id.fetchRadius)
            .setText(DistanceFormatter.INSTANCE.formatDistance(args.data.radius))

        // The lookup starts only after the view exists, because updateAddressText reads its field
        // with requireView.
        updateAddressText()


        // The edit screen receives the same Doc this screen received, unchanged.
        view.findViewById<AppCompatTextView>(R.id.toolBarButton).setOnClickListener {
            findNavController().navigate(
                ViewGeoFenceFragmentDirections.actionViewGeoFenceToEditGeofence(
                    args.data
                )
            )
        }
    }


}
