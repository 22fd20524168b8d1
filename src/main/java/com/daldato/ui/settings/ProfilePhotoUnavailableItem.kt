/*
 * Renders the profile photo privacy entry through UnavailableRow with the lock icon and the
 * privacy-store-unavailable string, handing onUnavailable on unchanged.
 */
package com.daldato.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.daldato.ui.groups.UnavailableRow
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.localization.Strings

internal class ProfilePhotoUnavailableItem(
    private val onUnavailable: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        UnavailableRow(AppIcon.Lock, Strings.privacy_profile_photo, Strings.privacy_store_unavailable, onUnavailable)
    }
}
