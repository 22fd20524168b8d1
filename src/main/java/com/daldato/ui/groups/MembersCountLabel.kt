/*
 * Shows a small title with how many users a group has, filled into a localized template.
 */
package com.daldato.ui.groups

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.daldato.shared.domain.UserId
import com.daldato.ui.localization.Strings

internal class MembersCountLabel(
    private val users: Set<UserId>,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(
        items: LazyItemScope,
    ) {
        // Every {count} placeholder becomes the set size, so three users give the template with 3;
        // a set cannot hold one user twice.
        Text(
            text = Strings.members_count.replace("{count}", users.size.toString()),
            style = MaterialTheme.typography.titleSmall,
        )
    }
}
