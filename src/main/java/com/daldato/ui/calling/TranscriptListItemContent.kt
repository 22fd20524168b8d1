/*
 * Renders one lazy-list row by index from a fixed segment list. It passes the text and muted
 * colours unchanged to TranscriptSegmentItem. The lazy item scope is accepted but not used, and an
 * index outside the list throws.
 */
package com.daldato.ui.calling

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private class TranscriptListItemContent(
    private val items: List<TranscriptSegmentUi>,
    private val textColor: Color,
    private val mutedColor: Color,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val segment = items[index]
        TranscriptSegmentItem(
            segment = segment,
            textColor = textColor,
            mutedColor = mutedColor,
        )
    }
}
