/*
 * Renders a lazy-list item that passes the shared error state's current text to GroupError, so
 * changes to that state recompose it.
 */
package com.daldato.ui.groups

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ErrorItem(
    private val error: MutableState<String>,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(
        items: LazyItemScope,
    ) {
        GroupError(error.value)
    }
}
