package com.daldato.ui.chats

import com.daldato.shared.domain.UserId

/**
 * One member for display: user id, shown name and admin flag.
 */
data class MemberUi(val userId: UserId, val name: String, val isAdmin: Boolean)
