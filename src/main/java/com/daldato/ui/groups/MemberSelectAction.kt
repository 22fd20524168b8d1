/*
 * Turns a member and a shared selection state into a no-argument callback that passes both, with
 * the member possibly null, to setSelectedMember.
 */
package com.daldato.ui.groups

import androidx.compose.runtime.MutableState
import com.daldato.shared.domain.PrivateGroupMember

internal class MemberSelectAction(private val memberState: MutableState<PrivateGroupMember?>, private val member: PrivateGroupMember?) : (() -> Unit) {
    /** Marks the group member as selected. */
    override operator fun invoke() {
        setSelectedMember(memberState, member)
    }
}
