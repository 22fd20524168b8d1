/*
 * Shows a contact-support row as a lazy-list item, passing a display address and its mailto link
 * to the shared link row with the unavailable callback.
 */
package com.daldato.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.daldato.ui.icons.AppIcon
import com.daldato.ui.localization.Strings

@Suppress("LongParameterList", "UnusedPrivateProperty")
private class ContactSupportLinkItem(
    private val onUnavailable: (String) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        LinkRow(AppIcon.Help, Strings.contact_support, "contact@appvendor.example", "mailto:contact@appvendor.example", onUnavailable)
    }
}
