/*
 * Shows a "Switch account" button only when an AccountSwitchUi has been provided, and the button
 * opens a dialog from the shared dialog presenter. The dialog lists each saved account, and
 * tapping one calls switchTo with that account's slot, while a separate button calls
 * switchTo(null). Every button in the dialog closes it first, through the one menuOpen flag.
 */
package com.daldato.ui.onboarding

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.daldato.ui.components.LocalDialogPresenter
import com.daldato.ui.localization.Strings

/** The account switcher's data source + action: savedAccounts() returns the saved Google accounts;
 *  switchTo(slot) switches to the account in the given slot, or to a new one for null. */
interface AccountSwitchUi {
    fun savedAccounts(): List<SavedGoogleAccount>
    fun switchTo(slot: String?)
}

/**
 * Null by default, so AccountSwitchButton draws nothing until a composition root supplies an
 * implementation.
 */
val LocalAccountSwitchUi = staticCompositionLocalOf<AccountSwitchUi?> { null }

@Composable
fun AccountSwitchButton() {
    // Returning here renders no button at all, not even a disabled one.
    val accountSwitchUi = LocalAccountSwitchUi.current ?: return
    // Keyed on the provider, so supplying a different AccountSwitchUi resets the dialog to closed.
    var menuOpen by remember(accountSwitchUi) { mutableStateOf(false) }
    TextButton(onClick = { menuOpen = true }) { Text("Switch account") }
    if (menuOpen) {
        val dialogPresenter = LocalDialogPresenter.current
        dialogPresenter.Content(
            title = Strings.use_another_google_account,
            onDismiss = { menuOpen = false }
        ) {
            Column(
                modifier = Modifier.padding(24.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = Strings.use_another_google_account,
                    style = MaterialTheme.typography.headlineSmall
                )
                // Read again on each recomposition of the dialog content; an empty list leaves
                // only the buttons below.
                accountSwitchUi.savedAccounts().forEach { saved ->
                    TextButton(onClick = {
                        menuOpen = false
                        accountSwitchUi.switchTo(saved.slot)
                    }) {
                        Text(saved.email)
                    }
                }
                // Null asks switchTo for a new account rather than a saved slot.
                TextButton(onClick = {
                    menuOpen = false
                    accountSwitchUi.switchTo(null)
                }) {
                    Text(Strings.use_another_google_account)
                }
                // This button only dismisses the dialog and calls nothing on accountSwitchUi.
                TextButton(onClick = { menuOpen = false }) {
                    Text(Strings.settings)
                }
            }
        }
    }
}
