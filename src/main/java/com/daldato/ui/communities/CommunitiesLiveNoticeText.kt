package com.daldato.ui.communities

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** A single in-surface notice, shown in the error colour. */
private class CommunitiesLiveNoticeText(
    private val n: String,
) {
    @Composable
    @Suppress("UNUSED_PARAMETER")
    operator fun LazyItemScope.invoke() {
        // Only horizontal padding is applied, so vertical spacing comes from the surrounding list.
        Text(n, modifier = Modifier.padding(horizontal = 16.dp), color = MaterialTheme.colorScheme.error)
    }
}
