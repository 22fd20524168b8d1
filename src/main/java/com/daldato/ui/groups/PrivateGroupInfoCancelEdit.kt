/*
 * Callback that leaves edit mode by writing false into the shared editing state.
 */
package com.daldato.ui.groups

import androidx.compose.runtime.MutableState

internal class PrivateGroupInfoCancelEdit(
    private val editing: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setEditing(
            editing,
            false,
        )
    }
}
