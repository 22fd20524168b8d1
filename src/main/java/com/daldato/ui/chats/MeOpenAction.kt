package com.daldato.ui.chats

import com.daldato.ui.vaya.ChatsSpecialEntry
import com.daldato.ui.vaya.ChatsSpecialEntryState

internal class MeOpenAction(private val callbacks: ChatsListCallbacks) : () -> Unit {
    override fun invoke() {
        // Me opens the assistant too, flagged as the Me entry.
        ChatsSpecialEntryState.target = ChatsSpecialEntry.ME
        // Same assistant as Vaya; only the target set just before differs.
        callbacks.onOpenAssistant()
    }
}
