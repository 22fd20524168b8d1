/*
 * Lazy list item for the read-receipts privacy setting: PersistedPreference gets its title, a
 * selector that reads readReceipts and an updater that writes it back.
 */
package com.daldato.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.daldato.ui.localization.Strings

internal class ReadReceiptsPreferenceItem(
    private val onUnavailable: (String) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        PersistedPreference(
            title = Strings.privacy_read_receipts,
            selector = ReadReceiptsSelector,
            updater = ReadReceiptsUpdater,
            onUnavailable = onUnavailable,
        )
    }
}
