/*
 * Invoking it stores its bound message in the given nullable MessageUi state, replacing any
 * earlier value.
 */
package com.daldato.ui.chats

internal class TranslateTargetSetter(
    private val message: MessageUi,
    private val state: androidx.compose.runtime.MutableState<MessageUi?>,
) : () -> Unit {
    override fun invoke() {
        state.value = message
    }
}
