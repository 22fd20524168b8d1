package com.daldato.ui.groups

import com.daldato.shared.domain.PrivateGroupMember

/**
 * One shared instance serves every call; the result is typed Any.
 */
internal object MemberUserValue : ((PrivateGroupMember) -> Any) {
    /** Returns the user value of a member. */
    override operator fun invoke(member: PrivateGroupMember): Any = member.user.value
}
