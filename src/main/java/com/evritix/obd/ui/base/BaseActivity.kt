/*
 * Base Android activity that shows errors as snackbars on a root view and messages as toasts, and
 * reacts to shared session events. onCreate clears and then observes the SessionStore events. An
 * expired session shows a toast and redirects at once, while a logout asks for confirmation first.
 * Both paths end in clearSessionAndRedirect, which wipes the stored session and preferences and
 * restarts at AuthActivity in a fresh task. setParent must be called so that snackbars have a view
 * to attach to.
 */
package com.evritix.obd.ui.base

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.evritix.obd.R
import com.evritix.obd.network.error.ResponseModel
import com.evritix.obd.session.SessionEvent
import com.evritix.obd.session.SessionStore
import com.evritix.obd.ui.auth.AuthActivity
import com.evritix.obd.util.UserPreferences
import com.evritix.obd.view.ext.snack
import com.evritix.obd.view.ext.toast

/**
 * [BaseActivity]
 *
 * Base activity with snackbar, toast, keyboard and logout helpers
 */
open class BaseActivity : AppCompatActivity(), BaseView {

    /**
     * Anchor for snackbars. It is set only through setParent and stays null until then.
     */
    private var rootView: View? = null

    private var pendingCall:retrofit2.Call<ResponseModel<Any>>? = null



    override fun showError(message: String?) {
        snack(rootView, message, ToastDuration.SHORT)
    }

    override fun hideKeyboard() {
        val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // When no view has focus, a new View created from the application context stands in for
        // the focused view.
        inputMethodManager.hideSoftInputFromWindow((currentFocus
            ?: View(applicationContext)).windowToken, 0)
    }

    override fun showMessage(message: String?) {
        toast(message, ToastDuration.SHORT)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Clearing the value before observing means the observer starts from null rather than from
        // an event already left in the store, and null is ignored below.
        SessionStore.INSTANCE.sessionEvents.value = null
        SessionStore.INSTANCE.sessionEvents.observe(this, object : Observer<SessionEvent> {
            override fun onChanged(event: SessionEvent?) {
                when (event) {
                    null -> {
                    }

                    // An expired session is handled without asking: the toast is shown, then the
                    // session is cleared and the sign-in screen opens.
                    SessionEvent.SESSION_EXPIRED -> {
                        showMessage(resources.getString(R.string.ERROR_SESSION))
                        clearSessionAndRedirect()
                    }
                    SessionEvent.LOGOUT -> showLogoutDialog()
                    else -> {
                    }
                }
            }
        })

    }

    override fun onDestroy() {
        super.onDestroy()
        if (pendingCall != null && pendingCall?.isExecuted!!) {
            pendingCall?.cancel()
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    fun setParent(view: View) {
        this.rootView = view
    }

    open fun showLogoutDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(resources.getString(R.string.app_name))
            .setMessage(resources.getString(R.string.logout_dialog))
            .setIcon(R.mipmap.ic_launcher)
            .setPositiveButton(
                resources.getString(R.string.yes),
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        dialog?.dismiss()
                        clearSessionAndRedirect()
                    }

                })
            .setNegativeButton(resources.getString(R.string.cancel), DismissListener)


        builder.show()
    }


    /**
     * It holds no state, so one shared instance serves as the cancel handler for the dialog.
     */
    object DismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }


    open fun showLongSnackbar(message: String?) {
        snack(rootView, message, ToastDuration.LONG)
    }



    /**
     * The event is reset first so the same event does not fire again on observers. The token,
     * tracker data and preferences are then cleared before the sign-in screen opens. NEW_TASK with
     * CLEAR_TASK removes every activity in the current task, so pressing back does not return to
     * signed-in screens.
     */
    private fun clearSessionAndRedirect() {
        SessionStore.INSTANCE.sessionEvents.value = null
        SessionStore.INSTANCE.setAccessToken(null)
        SessionStore.INSTANCE.trackersData.value = null
        UserPreferences.clearPreferences(applicationContext)
        val intent = Intent(this, AuthActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }

     /**
      * A non-null message always wins. Only when it is null does the code choose the text: code
      * 9999 gives ERROR_NETWORK, and any other code gives ERROR_SOMETHING.
      */
     fun showError(code: Int, message: String?) {
        fun getMessage(): String {
            return when (code) {
                9999 -> message ?: getString(R.string.ERROR_NETWORK)
                else -> message ?: getString(R.string.ERROR_SOMETHING)
            }
        }
        showError(getMessage())
    }
}
