@file:JvmName("u1055")

package androidx.navigation

import android.app.Activity

/** Finds the NavController of the view with the given id in this activity. */
fun Activity.ၕ(viewId: Int): NavController {
    // Throws instead of returning null when the view or its NavController is missing.
    return Navigation.findNavController(this, viewId)
}
