/*
 * Supplies a fresh, empty mutable list-of-strings state on each call, so separate callers never
 * share a selection.
 */
package com.daldato.ui.groups

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** Initial, empty selection of ids. */
private object PrivateGroupCreationSelectedState : () -> MutableState<List<String>> {
    override fun invoke(): MutableState<List<String>> = mutableStateOf(listOf<String>())
}
