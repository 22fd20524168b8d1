/*
 * A function object that sets the shared composing flag to true.
 */
package com.daldato.ui.navigation

import androidx.compose.runtime.MutableState

internal class ComposingOnAction(
    private val composing: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        composing.value = true
    }
}
