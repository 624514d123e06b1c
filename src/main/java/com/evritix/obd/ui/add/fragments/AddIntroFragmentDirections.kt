/*
 * Supplies the intro-to-scanner action, which takes no arguments, so ActionOnlyNavDirections
 * carries the action id with an empty Bundle.
 */
package com.evritix.obd.ui.add.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.evritix.obd.R

class AddIntroFragmentDirections {
    companion object {
        @JvmStatic
        fun actionAddIntroFragmentToAddScannerFragment(): NavDirections =
                ActionOnlyNavDirections(R.id.action_addIntroFragment_to_addScannerFragment)
    }
}
