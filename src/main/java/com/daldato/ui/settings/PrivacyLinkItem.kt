/*
 * Shows the privacy-policy entry as a lazy-list item by passing the privacy legal document and the
 * unavailable callback to the shared legal link row.
 */
package com.daldato.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.daldato.ui.legal.LegalDocument
import com.daldato.ui.legal.LegalLinkRow

@Suppress("LongParameterList", "UnusedPrivateProperty")
private class PrivacyLinkItem(
    private val onUnavailable: (String) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        LegalLinkRow(LegalDocument.PRIVACY, onUnavailable)
    }
}
