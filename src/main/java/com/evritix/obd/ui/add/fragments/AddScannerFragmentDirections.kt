/*
 * Builds the action from the scanner screen to the IMEI screen, passing the IMEI as a nullable
 * String under the key "imei".
 */
package com.evritix.obd.ui.add.fragments

import android.os.Bundle
import androidx.navigation.NavDirections
import com.evritix.obd.R

class AddScannerFragmentDirections {
    private data class ActionAddScannerFragmentToAddImeiFragment(
        val imei: String?
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_addScannerFragment_to_addImeiFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            // A null imei is still stored under the key, with a null value, so the receiving
            // screen sees the key even when no IMEI was supplied.
            result.putString("imei", this.imei)
            return result
        }
    }

    companion object {
        @JvmStatic
        fun actionAddScannerFragmentToAddImeiFragment(imei: String?): NavDirections =
                ActionAddScannerFragmentToAddImeiFragment(imei)
    }
}
