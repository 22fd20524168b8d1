package com.daldato.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.daldato.ui.groups.UnavailableRow
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.localization.Strings

/** Profile name row; always reports the account as unavailable. */
@Composable
internal fun LazyItemScope.AccountProfileRow(onUnavailable: (String) -> Unit) =
    UnavailableRow(
        icon = AppIcon.Account,
        title = Strings.profile_name,
        reason = Strings.account_unavailable,
        onUnavailable = onUnavailable,
    )
