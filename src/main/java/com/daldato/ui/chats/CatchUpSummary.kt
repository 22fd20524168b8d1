package com.daldato.ui.chats

import com.daldato.shared.domain.MessageId

/**
 * A structured Catch-up briefing: a list of points per bucket.
 */
data class CatchUpSummary(
    val developments: List<String>,
    val decisions: List<String>,
    val questions: List<String>,
    val important: List<String>,
    /**
     * The messages that were summarized, so the briefing can show what it is based on.
     * Empty when nothing was gathered.
     */
    val sources: List<MessageId> = emptyList(),
)
