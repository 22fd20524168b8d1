/*
 * Supplies a fresh mutable name state that starts empty, so callers never share it.
 */
package com.daldato.ui.groups

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** Initial, empty group name. */
private object PrivateGroupCreationNameState : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
