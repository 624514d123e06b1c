/*
 * Gives auth screens one error snackbar, where a server message wins when present and otherwise
 * the code picks a network or generic string.
 */
package com.evritix.obd.ui.auth.fragments

import com.evritix.obd.R
import com.evritix.obd.ui.base.BaseFragment

open class BaseAuthFragment : BaseFragment() {
    // Code 9999 marks a network failure.
    fun showError(code: Int, message: String?) {
        showSnackbar(
            message ?: if (code == 9999) {
                getString(R.string.ERROR_NETWORK)
            } else {
                getString(R.string.ERROR_SOMETHING)
            }
        )
    }
}
