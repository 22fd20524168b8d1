/*
 * Shows a medium-style admin label for a group member, and draws nothing at all when the member's
 * admin flag is false.
 */
package com.daldato.ui.groups

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.daldato.shared.domain.PrivateGroupMember

internal class MemberAdminLabel(private val member: PrivateGroupMember) {
    /** Renders the admin label for admin members. */
    @Composable
    operator fun invoke() {
        if (member.admin) {
            Text(GroupWords.admin, style = MaterialTheme.typography.labelMedium)
        }
    }
}
