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
)
