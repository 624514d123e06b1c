// Stand-in for the Places SDK's AutocompleteActivityMode (the served SDK no longer has it).
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode { FULLSCREEN }
