/*
 * Builds the assistant entry row, titled with the current persona's display name and opened
 * through VayaOpenAction.
 */
package com.daldato.ui.chats

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.daldato.ui.localization.Strings
import com.daldato.ui.vaya.VayaSession

private class VayaEntryItem(private val callbacks: ChatsListCallbacks) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        EntryRow(
            icon = { VayaCharacterMark() },
            title = VayaSession.persona.displayName,
            subtitle = Strings.vaya_tagline,
            onClick = remember(callbacks) { VayaOpenAction(callbacks) },
        )
    }
}
