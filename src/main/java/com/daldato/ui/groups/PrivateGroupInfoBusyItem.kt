/*
 * Shows a full-width linear progress bar in a lazy-list item, but only while privateGroupInfoBusy
 * reports true for the shared busy state it was given.
 */
package com.daldato.ui.groups

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

/** Full-width linear progress bar while the group info is busy. */
private class PrivateGroupInfoBusyItem(
    private val busy: MutableState<Boolean>,
) {
    @Composable
    fun LazyItemScope.Content() {
        if (privateGroupInfoBusy(busy)) LinearProgressIndicator(Modifier.fillMaxWidth())
    }
}
