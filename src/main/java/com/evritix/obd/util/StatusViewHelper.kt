/*
 * Renders an alert count into an image view as a bitmap drawn from an inflated badge layout, and
 * turns a nullable engine status code into text. The badge is shown only for a nonzero count and
 * hidden otherwise. Both engine methods use one code-to-text mapping, and one of them prefixes the
 * result with a status label.
 */
package com.evritix.obd.util

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.evritix.obd.R
import com.evritix.obd.view.ext.hide
import com.evritix.obd.view.ext.show

object StatusViewHelper {

    /**
     * Negative counts also produce a badge and show the number as is. Counts above 99 are capped,
     * so 150 shows "99+".
     */
    fun setAlertCountBadge(imageView: AppCompatImageView, count: Int) {
        if (count != 0) {
            val badgeLayout = LayoutInflater.from(imageView.context).inflate(R.layout.item_alert_count, null, false)
            val tvIndicator: TextView = badgeLayout.findViewById(R.id.tvProgress)
            if (count > 99) tvIndicator.text = "99+"
            else tvIndicator.text = count.toString()
            // The text is set before measuring because the measured width depends on it, and that
            // width sets the bitmap size.
            badgeLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            val bitmap = Bitmap.createBitmap(
                    badgeLayout.measuredWidth, badgeLayout.measuredHeight, Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            // Layout has to run before draw so the child views have positions inside the bitmap.
            badgeLayout.layout(
                    0, 0,
                    badgeLayout.measuredWidth, badgeLayout.measuredHeight
            )
            badgeLayout.draw(canvas)
            imageView.setImageBitmap(bitmap)
            imageView.show()
        } else {
            imageView.hide()
        }
    }

    @SuppressLint("SetTextI18n")
    fun setEngineStatusText(textView: AppCompatTextView, status: Int?) {
        // 1 maps to on, 0 to off, null to the literal "NA", and any other code, such as 2 or -1,
        // to plugged out.
        val engineState = when (status) {
            1 -> textView.context.resources.getString(R.string.engine_on)
            0 -> textView.context.resources.getString(R.string.engine_off)
            null -> "NA"
            else -> textView.context.resources.getString(R.string.plugged_out)
        }
        // Produces the status label, a colon, a space and the state.
        textView.text = "${textView.context.resources.getString(R.string.status)}: $engineState"
    }

    @SuppressLint("SetTextI18n")
    fun setEngineStatus(textView: AppCompatTextView, status: Int?) {
        // Uses the same mapping as setEngineStatusText, without the label.
        val engineState = when (status) {
            1 -> textView.context.resources.getString(R.string.engine_on)
            0 -> textView.context.resources.getString(R.string.engine_off)
            null -> "NA"
            else -> textView.context.resources.getString(R.string.plugged_out)
        }
        textView.text = engineState
    }
}
