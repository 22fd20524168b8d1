/*
 * Builds a lazy-list header item: a centered 88 dp group avatar above a button for choosing a
 * photo. The avatar reads the shared name and the picked photo's bytes, which are null until a
 * photo is picked. The click goes to PickPhotoAction with the platform, photo and error states.
 */
package com.daldato.ui.groups

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.daldato.shared.domain.GroupPickedFile
import com.daldato.ui.localization.Strings

internal class PrivateGroupCreationHeader(
    private val platform: GroupPlatformFiles?,
    private val name: MutableState<String>,
    private val photo: MutableState<GroupPickedFile?>,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String>,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(
        items: LazyItemScope,
    ) {
        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            GroupAvatar(name.value, photo.value?.bytes, 88.dp)

            // The button is disabled while busy or when no platform is given, so a null platform
            // never reaches a click.
            TextButton(
                enabled = !busy.value && platform != null,
                onClick = PickPhotoAction(platform, photo, error),
                content = { Text(Strings.group_photo) }
            )
        }
    }
}
