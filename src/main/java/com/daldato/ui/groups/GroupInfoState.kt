package com.daldato.ui.groups

import com.daldato.ui.chats.MemberUi

/**
 * Holds display values only; disappearingSeconds is nullable.
 */
class GroupInfoState(
    val title: String,
    val isGroup: Boolean,
    val members: List<MemberUi>,
    val disappearingSeconds: Int?,
    val muted: Boolean,
    val poll: PollUi? = null,
    val event: EventUi? = null,
    /** The viewer created the group, so leaving needs another admin first. */
    val isCreator: Boolean = false,
) {
    val memberNames: List<String> get() = members.map { it.name }
}
