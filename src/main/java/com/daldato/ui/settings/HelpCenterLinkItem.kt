/*
 * Shows a help-center row as a lazy-list item, giving the shared link row a short display text and
 * the full web address to open.
 */
package com.daldato.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.daldato.ui.icons.AppIcon
import com.daldato.ui.localization.Strings

@Suppress("LongParameterList", "UnusedPrivateProperty")
private class HelpCenterLinkItem(
    private val onUnavailable: (String) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        LinkRow(AppIcon.Help, Strings.help_center, "appvendor.example/help", "https://appvendor.example/help/", onUnavailable)
    }
}
