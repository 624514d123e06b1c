/*
 * Fragment base that adds map marker icons, toolbar setup and code-based error snackbars on top of
 * BaseFragment. Toolbar views are fetched through getCachedView, which keeps found views in a map
 * until onDestroyView clears it, so a new view hierarchy is looked up afresh. The fragment is its
 * own click listener, and a click on the back icon navigates up.
 */
package com.evritix.obd.ui.home

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.navigation.fragment.findNavController
import com.evritix.obd.R
import com.evritix.obd.ui.base.BaseFragment
import com.evritix.obd.view.ext.hide
import com.evritix.obd.view.ext.show
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory

/**
 * [BaseTrackerFragment]
 *
 * Base fragment with toolbar, error message and map marker helpers
 */
open class BaseTrackerFragment : BaseFragment(), View.OnClickListener {

    /**
     * Maps view ids to views of the current view hierarchy. It is created on the first lookup.
     */
    private var viewCache: HashMap<Int, View?>? = null


    fun getBitmapDescriptor(id: Int): BitmapDescriptor {
        val vectorDrawable = ResourcesCompat.getDrawable(resources, id, null)
        // The drawable is drawn at its intrinsic size into an ARGB_8888 bitmap, because map
        // markers take bitmaps. The resource must exist, or the !! throws.
        val bitmap = Bitmap.createBitmap(
            vectorDrawable!!.intrinsicWidth,
            vectorDrawable.intrinsicHeight, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        // A drawable draws nothing without bounds, so they are set to cover the whole canvas.
        vectorDrawable.setBounds(0, 0, canvas.width, canvas.height)
        vectorDrawable.draw(canvas)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }


    /* showErrorMessage: show error message ** */
    fun showErrorMessage(code: Int, messString: String?) {
        // A non-null message is shown as is. Otherwise code 1010 gives ERROR_NO_HISTORY, 9999
        // gives ERROR_NETWORK and any other code gives ERROR_SOMETHING.
        showSnackbar(
            when (code) {
                1010 -> messString ?: getString(R.string.ERROR_NO_HISTORY)
                9999 -> messString ?: getString(R.string.ERROR_NETWORK)
                else -> messString ?: getString(R.string.ERROR_SOMETHING)
            }
        )
    }

    /* showToolbarTitle :  set text  toolbar Title ** */
    fun showToolbarTitle(text: String) {
        setToolbarTitle(text, false)
    }

    /* setToolbarTitle :  set text toolbar Title ** */
    fun setToolbarTitle(text: String, isButtonVisible: Boolean) {
        val tvTitle = getCachedView(R.id.toolBarTitle) as AppCompatTextView?
        tvTitle?.text = text
        val ivBack = getCachedView(R.id.toolBarBack) as AppCompatImageView?
        ivBack?.setOnClickListener(this)
        // isButtonVisible toggles the toolbar button, not the back icon. The back icon's click
        // listener is set either way.
        if (isButtonVisible) {
            // Both branches use a non-null cast, so the layout must contain toolBarButton whenever
            // a title is set.
            val toolbarButton = getCachedView(R.id.toolBarButton) as AppCompatTextView
            toolbarButton.show()
        } else {
            val toolbarButton = getCachedView(R.id.toolBarButton) as AppCompatTextView
            toolbarButton.hide()
        }

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.toolBarBack -> findNavController().navigateUp()
        }
    }


    /* getCachedView: return view either from cache if we have previously fetched it.. OR find the view and return it  ** */
    open fun getCachedView(id: Int): View? {
        // On a hit the stored view is returned. On a miss the fragment's view is searched and the
        // result stored, so a second call for toolBarTitle skips findViewById. A null result is
        // stored too, but it still counts as a miss next time. Before the view exists, the method
        // returns null.
        val cache = viewCache ?: HashMap()
        viewCache = cache

        val cached = cache[id]
        if (cached != null)
            return cached

        val view = view ?: return null
        return view.findViewById<View>(id).also { cache[id] = it }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Clears this class's map, which is separate from BaseFragment's private cache of the same
     * name.
     */
    override fun clearViewCache() {
        if (viewCache!=null) {
            viewCache!!.clear()
        }
    }




}
