/*
 * Lets a NavigationView be wired to a NavController in one call through NavigationUI.
 */
package kotlin

import androidx.navigation.NavController
import androidx.navigation.ui.NavigationUI
import com.google.android.material.navigation.NavigationView

fun NavigationView.setupNavigation(navController: NavController) {
    NavigationUI.setupWithNavController(this, navController)
}
