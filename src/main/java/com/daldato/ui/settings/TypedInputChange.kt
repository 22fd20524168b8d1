package com.daldato.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/** The restore code field's change handler: stores the typed value. */
@Composable
internal fun TypedInputChange(typed: MutableState<String>): (String) -> Unit = remember(typed) {
    { newValue: String -> typed.value = newValue }
}
