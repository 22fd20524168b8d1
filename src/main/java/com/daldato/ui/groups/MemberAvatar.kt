/*
 * Draws a group member's avatar at a fixed 40 dp size, passing the member's name to the shared
 * Avatar component.
 */
package com.daldato.ui.groups

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.daldato.shared.domain.PrivateGroupMember
import com.daldato.ui.components.Avatar

internal class MemberAvatar(private val member: PrivateGroupMember) {
    /** Renders the member's avatar. */
    @Composable
    operator fun invoke() {
        Avatar(
            member.name,
            size = 40.dp,
        )
    }
}
