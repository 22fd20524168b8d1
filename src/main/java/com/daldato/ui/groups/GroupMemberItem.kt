/*
 * Renders the member at a lazy list index as a Material 3 ListItem, filling its headline, leading
 * and trailing slots from that one member.
 */
package com.daldato.ui.groups

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ListItem
import androidx.compose.runtime.Composable
import com.daldato.ui.chats.MemberUi

class GroupMemberItem(
    private val items: List<MemberUi>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside the list throws here, before anything is drawn.
        val ui = items[index]
        ListItem(
            headlineContent = { GroupMemberHeadline(ui) },
            leadingContent = { GroupMemberLeading(ui) },
            trailingContent = { GroupMemberTrailing(ui) },
        )
    }
}
