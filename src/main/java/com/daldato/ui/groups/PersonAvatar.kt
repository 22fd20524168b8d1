/*
 * Draws a 36 dp avatar for a group person, built from the person's name by the shared Avatar
 * component.
 */
package com.daldato.ui.groups

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.daldato.shared.domain.GroupPerson
import com.daldato.ui.components.Avatar

internal class PersonAvatar(
    private val person: GroupPerson,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Avatar(name = person.name, size = 36.dp)
    }
}
