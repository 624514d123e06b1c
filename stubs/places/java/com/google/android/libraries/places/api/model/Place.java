// Stand-in for the Places SDK's Place (the served SDK no longer has this API): only the members
// the app calls, a picked place's coordinates and address.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public final class Place {
    public enum Field { LAT_LNG, ADDRESS }

    private final LatLng latLng;
    private final String address;

    Place(LatLng latLng, String address) {
        this.latLng = latLng;
        this.address = address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public String getAddress() {
        return address;
    }

    /** Used by the picker stand-in to hand back what the user picked. */
    public static Place of(LatLng latLng, String address) {
        return new Place(latLng, address);
    }
}
