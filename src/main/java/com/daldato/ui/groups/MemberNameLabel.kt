/*
 * Shows a group member's name in at most two lines, cutting longer names with an ellipsis rather
 * than letting the row grow.
 */
package com.daldato.ui.groups

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import com.daldato.shared.domain.PrivateGroupMember

internal class MemberNameLabel(private val member: PrivateGroupMember) {
    /** Renders the member's name. */
    @Composable
    operator fun invoke() {
        Text(
            member.name,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
    }
}
