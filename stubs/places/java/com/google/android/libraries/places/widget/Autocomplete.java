// Stand-in for the Places SDK's Autocomplete picker (the served SDK no longer has it): only the
// members the app calls. The picker is the host's part: build() makes the request intent, and the
// picker's reply comes back as an activity result whose extras carry the picked place
// ("latitude", "longitude" as doubles and "address"), read here by getPlaceFromIntent.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.List;

public final class Autocomplete {
    public static final String ACTION = "com.google.android.libraries.places.widget.AUTOCOMPLETE";

    private Autocomplete() {}

    public static Place getPlaceFromIntent(Intent intent) {
        LatLng latLng = intent.hasExtra("latitude") && intent.hasExtra("longitude")
                ? new LatLng(intent.getDoubleExtra("latitude", 0), intent.getDoubleExtra("longitude", 0))
                : null;
        return Place.of(latLng, intent.getStringExtra("address"));
    }

    public static final class IntentBuilder {
        private final AutocompleteActivityMode mode;
        private final List<Place.Field> fields;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            this.mode = mode;
            this.fields = fields;
        }

        public Intent build(Context context) {
            ArrayList<String> names = new ArrayList<>();
            for (Place.Field field : fields) names.add(field.name());
            return new Intent(ACTION)
                    .putExtra("mode", mode.name())
                    .putStringArrayListExtra("fields", names);
        }
    }
}
