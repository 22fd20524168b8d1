/*
 * Sets editing to false; SaveName passes it as the rename's setProfile callback.
 */
package com.daldato.ui.groups

import androidx.compose.runtime.MutableState

internal class PrivateGroupInfoStopEditing(
    private val editing: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setEditing(
            editing,
            false,
        )
    }
}
