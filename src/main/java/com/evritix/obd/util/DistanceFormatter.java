/*
 * Formats a mile value as a two-decimal label and converts it to meters, and also holds two OkHttp
 * media types, for multipart form data and for PNG images.
 */
package com.evritix.obd.util;

import android.util.Log;

import okhttp3.MediaType;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class DistanceFormatter {

    public static final DistanceFormatter INSTANCE = new DistanceFormatter();

    public final MediaType getMultipartMediaType() {
        return multipartMediaType;
    }

    public final MediaType getPngMediaType() {
        return pngMediaType;
    }


    private static final MediaType multipartMediaType = MediaType.get("multipart/form-data");

    private static final MediaType pngMediaType = MediaType.get("image/PNG");


    /**
     * The value goes through String.valueOf before BigDecimal, so rounding starts from the printed
     * decimal and not the binary expansion. Half-even rounding turns 1.005 into "1.00 mile" and
     * 2.5 into "2.50 miles". Only values above 1 get the plural, so exactly 1 also gives "mile".
     */
    public String formatDistance(Double miles){

        Log.e("miles", String.valueOf(miles));

        if (miles != null) {
            return  new StringBuilder()
                    .append(new BigDecimal(String.valueOf(miles)).setScale(2, RoundingMode.HALF_EVEN))
                    .append(' ')
                    .append(miles > 1 ? "miles" : "mile")
                    .toString();
        } else {
             // Null is shown as one mile, "1.00 mile".
             return  new StringBuilder()
                     .append(new BigDecimal("1.0").setScale(2, RoundingMode.HALF_EVEN))
                     .append(' ')
                     .append("mile")
                     .toString();
        }
    }

    private DistanceFormatter(){}

        /**
         * Multiplies by 1609.34 meters per mile, so 2.0 gives 3218.68. Null counts as one mile, as
         * in formatDistance.
         */
        public final double toMeters(Double distance) {
            if(distance != null){
                return distance *  1_609.34;
            }else{
                return 1_609.34;
            }
        }


}
