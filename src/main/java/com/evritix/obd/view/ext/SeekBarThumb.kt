package com.evritix.obd.view.ext

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.evritix.obd.R

/**
 * Replaces the thumb with a bitmap of item_thumb showing value. The thumb takes the measured size
 * of the text, so it grows and shrinks with it. Each call inflates a new view and bitmap.
 */
fun SeekBar.drawThumb(value: String) {
    // Inflate the custom layout for the thumb
    val thumbView = LayoutInflater.from(this.context).inflate(R.layout.item_thumb, null, false)

    // Set the value text
    val valueTextView = thumbView.findViewById<TextView>(R.id.tvProgress)
    valueTextView.text = value

    // Measure and layout the thumb view
    thumbView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
    val bitmap = Bitmap.createBitmap(
        thumbView.measuredWidth,
        thumbView.measuredHeight,
        Bitmap.Config.ARGB_8888
    )
    val canvas = Canvas(bitmap)
    // layout must follow measure and precede draw, or nothing is positioned on the canvas.
    thumbView.layout(0, 0, thumbView.measuredWidth, thumbView.measuredHeight)
    thumbView.draw(canvas)

    // Set the custom thumb drawable to the SeekBar
    this.thumb = BitmapDrawable(this.resources, bitmap)
}
