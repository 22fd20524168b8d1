package com.daldato.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/** The code field's change handler: stores the typed value as entered. */
@Composable
internal fun TypedTextChange(typed: MutableState<String>): (String) -> Unit = remember(typed) {
    { newValue: String ->
        typed.value = newValue
    }
}
