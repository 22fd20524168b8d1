package com.daldato.ui.chats

// Collapses the info panel when the same message is tapped again.
internal class ExpandInfoToggle(
    private val state: androidx.compose.runtime.MutableState<com.daldato.shared.domain.MessageId?>,
) : (com.daldato.shared.domain.MessageId) -> Unit {
    override fun invoke(id: com.daldato.shared.domain.MessageId) {
        // Only one message's info is expanded at a time; another id replaces it.
        state.value = if (state.value == id) null else id
    }
}
