/*
 * Loads a possibly scheme-less image URL into a circular image view with Glide. A fixed drawable
 * is shown while loading and on error, and the tracker and profile loaders differ only in which
 * drawable that is.
 */
package com.evritix.obd.util

import com.bumptech.glide.Glide
import com.evritix.obd.R
import de.hdodenhof.circleimageview.CircleImageView

object ImageLoader {

    fun loadTrackerImage(imageView: CircleImageView, url: String?) {
        var imageUrl = url
        // A value without an http: or https: prefix gets http: prepended, so "example.com/a.png"
        // becomes "http:example.com/a.png". Null is passed to Glide unchanged.
        imageUrl = if (imageUrl == null || imageUrl.startsWith("http:") || imageUrl.startsWith("https:")) {
            imageUrl
        } else {
            "http:$imageUrl"
        }
        Glide.with(imageView.context)
            .load(imageUrl)
            .placeholder(R.drawable.ic_tracker)
            .error(R.drawable.ic_tracker)
            .into(imageView)
    }


    fun loadProfileImage(imageView: CircleImageView, url: String?) {
        var imageUrl = url
        imageUrl = if (imageUrl == null || imageUrl.startsWith("http:") || imageUrl.startsWith("https:")) {
            imageUrl
        } else {
            "http:$imageUrl"
        }
        Glide.with(imageView.context)
            .load(imageUrl)
            .placeholder(R.drawable.ic_profile_logo)
            .error(R.drawable.ic_profile_logo)
            .into(imageView)
    }
}
