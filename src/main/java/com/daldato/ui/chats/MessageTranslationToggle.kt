/*
 * Stores a copy of the given translation with showingTranslation flipped under this message's id,
 * replacing any entry the map already held for it.
 */
package com.daldato.ui.chats

internal class MessageTranslationToggle(
    private val translations: androidx.compose.runtime.snapshots.SnapshotStateMap<com.daldato.shared.domain.MessageId, TranslationUi>,
    private val message: MessageUi,
) : (TranslationUi) -> Unit {
    override fun invoke(t: TranslationUi) {
        translations[message.id] = t.copy(showingTranslation = !t.showingTranslation)
    }
}
