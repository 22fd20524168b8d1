/*
 * Lazy-list item that shows the error string captured at construction through UnavailableNotice,
 * padded by 16 dp on every side; unlike the unavailable rows, it takes no callback.
 */
package com.daldato.ui.settings

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.daldato.ui.components.UnavailableNotice

private class ErrorNoticeItem(private val error: String) : @Composable LazyItemScope.() -> Unit {
    @Composable override operator fun invoke(item: LazyItemScope) = UnavailableNotice(error, Modifier.padding(16.dp))
}
