/*
 * Shows a group person's name as text, at most two lines long, ending in an ellipsis when it needs
 * more.
 */
package com.daldato.ui.groups

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow

import com.daldato.shared.domain.GroupPerson

internal class PersonNameText(
    private val person: GroupPerson,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            text = person.name,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
