/*
 * Each call creates a new, independent Compose state holding a string, initially empty.
 */
package com.daldato.ui.groups

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object PrivateGroupInfoNewName : () -> MutableState<String> { override fun invoke(): (MutableState<String>) = mutableStateOf("") }
