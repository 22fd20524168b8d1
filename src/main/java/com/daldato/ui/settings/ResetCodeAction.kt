package com.daldato.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/** Dismisses the shown code and clears the typed code. */
@Composable
internal fun ResetCodeAction(
    code: MutableState<String?>,
    typed: MutableState<String>,
): () -> Unit = remember(code, typed) { { code.value = null; typed.value = "" } }
