package com.evritix.obd.ui.base

import android.content.Context
import androidx.fragment.app.Fragment

/**
 * [BaseFragment]
 *
 * Base fragment with helper methods that forward snackbar, toast and keyboard requests
 * to the hosting activity
 */
open class BaseFragment : Fragment() {

    /**
     * Set in onAttach and cleared in onDetach, so the helpers do nothing outside that window.
     */
    private var listener: BaseView? = null

    private var viewCache: HashMap<Any, Any>? = null


    /**
     * Forwards to the host's hideKeyboard, which in BaseActivity hides the soft keyboard.
     */
    fun hideKeyboard() {
        listener?.hideKeyboard()
    }

    fun showSnackbar(message: String?) {
        listener?.showError(message)
    }

    fun showToast(message: String?) {
        listener?.showMessage(message)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
       // The host must implement BaseView. Any other context throws when the fragment attaches.
       if ( context is BaseView) {
           listener = context
        } else {
            throw RuntimeException("$context must implement BaseView")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }


    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /* clearViewCache : clear the viewCache of fragment ** */
    open fun clearViewCache() {
        if (viewCache!=null) {
            viewCache!!.clear()
        }
    }

}
