/*
 * Each invocation returns a new Compose state holding a list of strings, starting empty.
 */
package com.daldato.ui.groups

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object PrivateGroupInfoSelected : () -> MutableState<List<String>> { override fun invoke(): (MutableState<List<String>>) = mutableStateOf(emptyList()) }
