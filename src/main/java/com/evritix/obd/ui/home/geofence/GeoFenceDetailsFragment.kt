/*
 * Collects a name and a place for a new geofence, then navigates to the range step with a
 * GeoFenceModel. Tapping the search field opens the Places autocomplete screen. Its result comes
 * back through onActivityResult, which fills the field with the address and calls showLocation to
 * store the coordinates and mark them on the map. submit builds the model, with the default radius
 * and type, only when the name is valid and a location has been picked.
 */
package com.evritix.obd.ui.home.geofence

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.navigation.fragment.findNavController
import com.evritix.obd.R
import com.evritix.obd.ui.home.BaseTrackerFragment
import com.evritix.obd.view.ext.validateName
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class GeoFenceDetailsFragment : BaseTrackerFragment(), OnMapReadyCallback {
    /**
     * Links the autocomplete launch to its result in onActivityResult.
     */
    private val placeRequestCode = 1005
    /**
     * Stays null until a place with coordinates is chosen, and submit treats null as a missing
     * address.
     */
    private var location: LatLng? = null
    private lateinit var mapFragment: SupportMapFragment
    private var map: GoogleMap? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The guard skips a second initialization when the fragment is recreated or Places was
        // already set up elsewhere.
        if (!Places.isInitialized()) {
            Places.initialize(requireContext(), resources.getString(R.string.google_maps_key))
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Inflate Layout for this fragment
        return inflater.inflate(R.layout.fragment_geofence_details, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbarTitle(resources.getString(R.string.create_geo_fence), true)
        mapFragment =
            childFragmentManager.findFragmentById(R.id.geoFenceMap) as SupportMapFragment
        mapFragment.getMapAsync(this)
        val tvSubmit = requireView().findViewById<AppCompatTextView>(R.id.tv_submit_address)
        tvSubmit.setOnClickListener {
            submit()
        }
        val tvSearchPlaces = requireView().findViewById<TextInputEditText>(R.id.et_search_places)
        tvSearchPlaces.setOnClickListener {
            try {
                // Only coordinates and address are requested, the two values read back in
                // onActivityResult.
                val fields = listOf(Place.Field.LAT_LNG, Place.Field.ADDRESS)
                val intent = Autocomplete.IntentBuilder(
                    AutocompleteActivityMode.FULLSCREEN, fields
                ).build(requireContext())
                startActivityForResult(intent, placeRequestCode)
            } catch (e: GooglePlayServicesRepairableException) {
                showToast(e.localizedMessage)
            } catch (e: GooglePlayServicesNotAvailableException) {
                showToast(e.localizedMessage)
            }
        }
    }

    /**
     * A null argument is ignored, so the previously picked location stays. If the map isn't ready
     * yet, the location is still stored but no marker is drawn, and onMapReady does not redraw it.
     */
    private fun showLocation(latlng: LatLng?) {
        if (latlng != null) {
            location = latlng
            // Only the picked place keeps a marker.
            map?.clear()
            map?.addMarker(MarkerOptions().apply {
                anchor(0.5F, 0.5F)
                position(location!!)
                icon(getBitmapDescriptor(R.drawable.ic_marker_geofence))
            })
            map?.animateCamera(
                CameraUpdateFactory.newLatLngZoom(
                    location!!,
                    16F,
                )
            )
        }
    }

    /**
     * Unlike the edit screen, nothing is drawn here, since no place has been picked when the map
     * first loads.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        googleMap?.uiSettings?.isZoomControlsEnabled = false
        googleMap?.uiSettings?.isCompassEnabled = false
        map = googleMap
    }

    fun submit() {
        hideKeyboard()
        // Both fields are checked before the test below, so both errors can show at once.
        requireView().findViewById<TextInputLayout>(R.id.geoFenceNameTil).validateName()
        requireView().findViewById<TextInputLayout>(R.id.geoFenceAddressTil).error =
            if (location == null)
                getString(R.string.ERROR_ADDRESS)
            else
                null
        if (requireView().findViewById<TextInputLayout>(R.id.geoFenceNameTil).error == null
            && requireView().findViewById<TextInputLayout>(R.id.geoFenceAddressTil).error == null
        ) {
            // location!! can't fail here, because the address error is null only when location is
            // set.
            val geoFenceModel = GeoFenceModel(
                requireView().findViewById<TextInputEditText>(R.id.geoFenceNameEt).text.toString(),
                location!!.latitude,
                location!!.longitude
            )
            val action =
                GeoFenceDetailsFragmentDirections.actionToGeoFenceRange(geoFenceModel)
            findNavController().navigate(action)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes, cancelled searches and places without coordinates are ignored. A
        // place without an address shows "NA".
        if (requestCode == placeRequestCode && resultCode == RESULT_OK && data != null) {
            val place = Autocomplete.getPlaceFromIntent(data)
            if (place.latLng != null) {
                requireView().findViewById<TextInputEditText>(R.id.et_search_places)
                    .setText(place.address ?: "NA")
                showLocation(place.latLng)
            }
        }
    }

}
