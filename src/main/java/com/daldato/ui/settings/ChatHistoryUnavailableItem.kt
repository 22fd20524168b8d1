/*
 * Lazy-list item for chat history transfer that hands the storage icon, its label, the
 * unavailable-reason string and the caller's callback to UnavailableRow.
 */
package com.daldato.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.daldato.ui.groups.UnavailableRow
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.localization.Strings

private class ChatHistoryUnavailableItem(private val onUnavailable: (String) -> Unit) : @Composable LazyItemScope.() -> Unit {
    @Composable override operator fun invoke(item: LazyItemScope) = UnavailableRow(AppIcon.Storage, Strings.chat_history_transfer, Strings.chat_settings_unavailable, onUnavailable)
}
