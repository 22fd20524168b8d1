/*
 * Creates new mutable state for the keypad number, initially empty.
 */
package com.daldato.ui.calls

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal fun KeypadNumberState(): MutableState<String> = mutableStateOf("")
