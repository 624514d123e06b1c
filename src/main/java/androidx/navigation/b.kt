package androidx.navigation

import android.app.Activity

/**
 * Returns the [NavController] associated with this activity.
 */
public fun Activity.findNavController(viewId : Int) : NavController
{
    // Delegates to Navigation.findNavController; viewId must be a view in this activity's layout.
    return Navigation.findNavController(this, viewId)
}
