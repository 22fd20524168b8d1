/*
 * Lays out a full-screen page as one column, with a Material top app bar first and the caller's
 * content stacked beneath it in the same column.
 */
package com.daldato.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.icons.SaatvaIcon
import com.daldato.ui.localization.Strings

/**
 * A full page: a top bar with [title], an optional [subtitle], a back button when [onBack] is
 * given and the [actions] slot, then [content] below it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SaatvaPage(
    title: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    onBack: (() -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {},
    content: @Composable ColumnScope.() -> Unit,
) {
    // The caller's modifier comes first and fillMaxSize is added after it. Because content runs in
    // this ColumnScope, a child using Modifier.weight(1f) takes the height left under the bar.
    Column(modifier.fillMaxSize()) {
        // With onBack null the navigation slot draws nothing, so no back button appears.
        TopAppBar(
            title = {
                Column {
                    Text(title, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    // The subtitle is also held to one line, but with no overflow given it is
                    // clipped rather than ellipsized.
                    subtitle?.let { Text(it, style = MaterialTheme.typography.bodySmall, maxLines = 1) }
                }
            },
            navigationIcon = {
                onBack?.let { IconButton(onClick = it) { SaatvaIcon(AppIcon.Back, Strings.back) } }
            },
            actions = actions,
        )
        content()
    }
}
