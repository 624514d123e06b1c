/*
 * Builds map markers by rendering an inflated layout into a bitmap once Glide has loaded a
 * circle-cropped image, and builds Google Maps web URLs for a trip route or a single destination.
 * addImageMarker measures and lays out the marker layout and creates the bitmap and its canvas up
 * front. MarkerTarget then draws the layout into that bitmap and adds the marker when Glide calls
 * back, on success and on failure alike. getZoomLevel turns a circle's radius into a camera zoom.
 */
package com.evritix.obd.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.evritix.obd.R
import com.evritix.obd.ui.home.history.HistoryResponseModel
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Circle
import kotlin.math.ln

object MapHelper {

    /**
     * The marker is added later from the Glide callback, not before this method returns.
     */
    fun addImageMarker(
        context: Context,
        map: GoogleMap,
        latLng: LatLng,
        imageUrl: String?,
        title: String?
    ) {
        var imageUrl = imageUrl
        val markerLayout =
            (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                R.layout.item_image_marker, null
            )
        val imageView = markerLayout.findViewById<AppCompatImageView>(R.id.markerImage)
        // The layout is measured with no constraints, so the bitmap takes the layout's natural
        // size. The loaded drawable is set afterwards without measuring again, so it is drawn at
        // the size measured here.
        markerLayout.measure(
            View.MeasureSpec.UNSPECIFIED,
            View.MeasureSpec.UNSPECIFIED
        )
        markerLayout.layout(
            0, 0,
            markerLayout.measuredWidth, markerLayout.measuredHeight
        )
        // The canvas below draws into this bitmap, and the same bitmap later becomes the marker
        // icon.
        val bitmap = Bitmap.createBitmap(
            markerLayout.measuredWidth, markerLayout.measuredHeight, Bitmap.Config.ARGB_4444
        )
        val canvas = Canvas(bitmap)
        // A value lacking an http: or https: prefix gets http: prepended. Null is passed through.
        imageUrl = if (imageUrl == null || imageUrl.startsWith("http:") || imageUrl.startsWith("https:")) {
            imageUrl
        } else {
            "http:$imageUrl"
        }
        Glide.with(context).load(imageUrl)
            .circleCrop()
            .into(
                MarkerTarget(
                    imageView, markerLayout, canvas, map, latLng, title,
                    bitmap
                )
            )
    }

    /**
     * Holds everything needed to finish the marker after Glide calls back. The bitmap backs the
     * canvas, so drawing the view into the canvas fills the bitmap that becomes the icon.
     */
    private class MarkerTarget(
        private val imageView: AppCompatImageView,
        private val view: View,
        private val canvas: Canvas,
        private val map: GoogleMap,
        private val latLng: LatLng,
        private val title: String?,
        private val bitmap: Bitmap
    ) : SimpleTarget<Drawable>() {
        /**
         * On failure the layout is drawn with whatever the image view already shows from the
         * layout, so a marker is still added at the position.
         */
        override fun onLoadFailed(errorDrawable: Drawable?) {
            view.draw(canvas)
            val markerOptions = MarkerOptions()
            // Anchor (0.5, 1) places the bottom centre of the icon on the position.
            markerOptions.anchor(0.5f, 1f)
            markerOptions.position(latLng)
            markerOptions.title(title)
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap))
            map.addMarker(markerOptions)
        }

        override fun onLoadStarted(placeholder: Drawable?) {}

        override fun onLoadCleared(placeholder: Drawable?) {}

        /**
         * The drawable has to be set before the view is drawn, or the bitmap would be rendered
         * without the loaded image.
         */
        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            imageView.setImageDrawable(resource)
            view.draw(canvas)
            val markerOptions = MarkerOptions()
            markerOptions.anchor(0.5f, 1f)
            markerOptions.position(latLng)
            markerOptions.title(title)
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap))
            map.addMarker(markerOptions)
        }
    }

    /**
     * The first fix becomes the origin, the last the destination, and every point between is
     * appended as a waypoint with a leading "|". For points A, B, C, waypoints is "|B". An empty
     * list leaves all three parts empty.
     */
    fun buildRouteUrl(tripData: List<HistoryResponseModel.Data.Trip.GPS>): String {
        var source = ""
        var destination = ""
        var waypoints = ""
        for (i in 0 until tripData.size) {
            val data = tripData[i]
            // For a single point, index 0 matches the first branch, so only the origin is set and
            // the destination stays empty.
            when (i) {
                0 -> {
                    source = "${data.latitude},${data.longitude}"
                }
                tripData.size - 1 -> {
                    destination = "${data.latitude},${data.longitude}"
                }
                else -> {
                    waypoints += "|${data.latitude},${data.longitude}"
                }
            }
        }
        return "https://www.google.com/maps/dir/?api=1&origin=$source&destination=$destination" +
                "&waypoints=$waypoints&travelmode=driving"
    }


    /**
     * Null coordinates become 0.0, so buildMapsUrl(null, 12.5) gives daddr=0.0,12.5. saddr is left
     * empty.
     */
    fun buildMapsUrl(latitude: Double?, longitude: Double?): String {
        val daddr = "${latitude ?: 0.0},${longitude ?: 0.0}"
        return "http://maps.google.com/maps?&saddr=&daddr=$daddr&sensor=TRUE"
    }


    fun getZoomLevel(circle: Circle?): Float {
        return if (circle != null) {
            // 1.5 times the radius, scaled against 500 at zoom level 16
            val size = circle.radius + circle.radius / 2.0
            // zoom = 16 - log2(1.5 * radius / 500), so each doubling of the radius lowers zoom by
            // one. For a radius of 1000: 1500 / 500 = 3, log2 3 ≈ 1.585, zoom ≈ 14.42. A radius
            // of 0 gives ln(0) = -Infinity and an infinite zoom.
            val zoomLevel: Double = 16 - ln(size / 500) / ln(2.0)
            zoomLevel.toFloat()
        } else {
            // Without a circle, zoom 11 is used.
            11.0f
        }
    }

}
