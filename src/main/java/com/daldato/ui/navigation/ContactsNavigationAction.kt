/*
 * A callback that sends the shared controller to the contacts destination as a top-level route.
 */
package com.daldato.ui.navigation

import androidx.navigation.NavHostController

internal data class ContactsNavigationAction(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigateTopLevel("contacts")
    }
}
