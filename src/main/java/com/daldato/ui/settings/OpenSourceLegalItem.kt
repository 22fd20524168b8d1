/*
 * Lazy list item that shows the legal link row for the OPEN_SOURCE document, forwarding
 * onUnavailable to LegalLinkRow unchanged.
 */
package com.daldato.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.daldato.ui.legal.LegalDocument
import com.daldato.ui.legal.LegalLinkRow

internal class OpenSourceLegalItem(
    private val onUnavailable: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        LegalLinkRow(LegalDocument.OPEN_SOURCE, onUnavailable)
    }
}
