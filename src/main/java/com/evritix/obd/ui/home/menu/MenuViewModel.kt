/*
 * An empty view model that MenuFragment obtains from ViewModelProvider.
 */
package com.evritix.obd.ui.home.menu

import androidx.lifecycle.ViewModel

class MenuViewModel : ViewModel() {
}
