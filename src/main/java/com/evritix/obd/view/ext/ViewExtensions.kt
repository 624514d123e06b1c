/*
 * Shortcuts for user messages, view visibility and fragment lookup. snack falls back to toast when
 * it has no view to anchor. Both map ToastDuration.SHORT to the short length and any other value
 * to the long one.
 */
package com.evritix.obd.view.ext

import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.evritix.obd.ui.base.ToastDuration
import com.google.android.material.snackbar.Snackbar

fun AppCompatActivity.toast(msg: String?, duration: ToastDuration) {
    if (msg == null) Toast.makeText(
        applicationContext,
        "defaultMessage",
        if (duration == ToastDuration.SHORT) Toast.LENGTH_SHORT else Toast.LENGTH_LONG
    ).show()
    else Toast.makeText(
        applicationContext,
        msg,
        if (duration == ToastDuration.SHORT) Toast.LENGTH_SHORT else Toast.LENGTH_LONG
    ).show()
}

fun AppCompatActivity.snack(view: View?, msg: String?, duration: ToastDuration) {
    if (view == null) {
        toast(msg, duration)
    } else Snackbar.make(
        view,
        msg ?: "defaultMessage",
        if (duration == ToastDuration.SHORT) Snackbar.LENGTH_SHORT else Snackbar.LENGTH_LONG
    ).show()
}

/**
 * GONE frees the view's layout space, while invisible keeps it.
 */
fun View.hide() {
    this.visibility = View.GONE
}

fun View.show() {
    this.visibility = View.VISIBLE
}

fun View.invisible() {
    this.visibility = View.INVISIBLE
}

/**
 * Returns null when no primary navigation fragment is set or when it has no child fragments.
 */
fun FragmentManager.currentNavigationFragment(): Fragment? {
    return (primaryNavigationFragment?.childFragmentManager?.fragments)?.lastOrNull()
}
