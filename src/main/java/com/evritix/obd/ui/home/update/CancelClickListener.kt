/*
 * Dialog button handler that cancels the clicked dialog, whichever button was pressed.
 */
package com.evritix.obd.ui.home.update

import android.content.DialogInterface

internal object CancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.cancel()
    }
}
