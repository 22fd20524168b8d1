/*
 * Invoking it overwrites the shared String state with the text passed in.
 */
package com.daldato.ui.chats

internal class ExplainTextSetter(
    private val state: androidx.compose.runtime.MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        state.value = text
    }
}
