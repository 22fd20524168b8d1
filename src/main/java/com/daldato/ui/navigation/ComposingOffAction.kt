/*
 * A function object that sets the shared composing flag to false.
 */
package com.daldato.ui.navigation

import androidx.compose.runtime.MutableState

internal class ComposingOffAction(
    private val composing: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        composing.value = false
    }
}
