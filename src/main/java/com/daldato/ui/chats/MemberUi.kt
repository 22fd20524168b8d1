package com.daldato.ui.chats

import com.daldato.shared.domain.UserId

/**
 * One member for display: user id, shown name, admin flag and place in the participant list.
 */
data class MemberUi(val userId: UserId, val name: String, val isAdmin: Boolean, val index: Int)
