/*
 * Text-change callback that writes each typed value into newName, truncating longer input rather
 * than rejecting it.
 */
package com.daldato.ui.groups

import androidx.compose.runtime.MutableState

internal class PrivateGroupInfoNameFilter(
    private val newName: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        // Group names are capped at 121 characters.
        setNewName(
            newName,
            it.take(121),
        )
    }
}
