package com.daldato.ui.communities

import com.daldato.shared.domain.CommunitySubgroup
import com.daldato.shared.domain.ConversationId

/**
 * Opens the [announcement] subgroup through the conversation route like any
 * subgroup; does nothing when no [open] handler is given.
 */
private class CommunitiesLiveOpenAnnouncement(
    private val open: ((ConversationId) -> Unit)?,
    private val announcement: CommunitySubgroup,
) : () -> Unit {
    override fun invoke() {
        // With a null `open` nothing happens; otherwise the subgroup's `group` becomes the
        // conversation id.
        open?.invoke(ConversationId(announcement.group))
    }
}
