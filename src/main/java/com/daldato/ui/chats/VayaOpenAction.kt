package com.daldato.ui.chats

import com.daldato.ui.vaya.ChatsSpecialEntry
import com.daldato.ui.vaya.ChatsSpecialEntryState

/**
 * Order matters: the target must already be set when the assistant opens.
 */
internal class VayaOpenAction(private val callbacks: ChatsListCallbacks) : () -> Unit {
    override fun invoke() {
        // Mark Vaya as the special entry, then open the assistant.
        ChatsSpecialEntryState.target = ChatsSpecialEntry.VAYA
        callbacks.onOpenAssistant()
    }
}
