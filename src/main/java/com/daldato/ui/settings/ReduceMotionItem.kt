package com.daldato.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** Reduce motion settings item. */
@Composable
internal fun LazyItemScope.ReduceMotionItem(onUnavailable: (String) -> Unit) =
    ReduceMotionRow(onUnavailable)
