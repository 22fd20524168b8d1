package com.daldato.ui.groups

import androidx.compose.runtime.MutableState

internal class NameInputHandler(
    private val name: MutableState<String>,
) : (String) -> Unit {
    /**
     * Caps input at 121 characters, e.g. a 200-character paste keeps 121.
     */
    override fun invoke(value: String) {
        // Allows one character past the limit; the field then shows as an error.
        name.value = value.take(121)
    }
}
