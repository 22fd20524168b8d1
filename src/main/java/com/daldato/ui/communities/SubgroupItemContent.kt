package com.daldato.ui.communities

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.daldato.shared.domain.CommunitySubgroup
import com.daldato.shared.domain.ConversationId

/**
 * Row for one subgroup; membership is checked by group id against the current set, and pending is
 * always false.
 */
internal class SubgroupItemContent(
    private val announcement: CommunitySubgroup,
    private val mine: MutableState<Set<String>>,
    private val busy: MutableState<Boolean>,
    private val open: ((ConversationId) -> Unit)?,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        SubgroupRow(
            sub = announcement,
            isMember = announcement.group in mine.value,
            isPending = false,
            isBusy = busy.value,
            { open?.invoke(ConversationId(announcement.group)) },
            {},
        )
    }
}
