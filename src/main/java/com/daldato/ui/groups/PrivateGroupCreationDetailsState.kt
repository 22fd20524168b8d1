package com.daldato.ui.groups

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** Initial, unset value of the creation screen's details flag. */
private object PrivateGroupCreationDetailsState : () -> MutableState<Boolean> {
    /**
     * Starts false; each call returns a new, separate state holder.
     */
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
