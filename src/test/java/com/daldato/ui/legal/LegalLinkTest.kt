/*
 * Builds a legal policy from the alpha document set, refreshes it before composition, and provides
 * it through LocalLegalPolicy to two link rows. Clicking a row should show that document with its
 * version in the title. The first document has to be closed before the second link is clicked.
 */
package com.daldato.ui.legal

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.daldato.shared.services.AlphaLegalDocuments
import com.daldato.ui.localization.Strings
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class LegalLinkTest {
    @get:Rule val rule = createComposeRule()

    /** Settings → About: the terms and the privacy policy open in the app with their published versions. */
    @Test
    fun opensTermsAndPrivacy() {
        // refresh runs to completion under runBlocking, so the versions are loaded before any row
        // is drawn.
        val policy = SharedLegalPolicy(AlphaLegalDocuments, null).apply { runBlocking { refresh() } }
        rule.setContent {
            CompositionLocalProvider(LocalLegalPolicy provides policy) {
                Column {
                    LegalLinkRow(LegalDocument.TERMS, {})
                    LegalLinkRow(LegalDocument.PRIVACY, {})
                }
            }
        }
        rule.onNodeWithText(Strings.terms_and_conditions).performClick()
        // The title joins the document name and its version with a middle dot.
        rule.onNodeWithText("${Strings.terms_and_conditions} · alpha-terms-v2").assertExists()
        // Closing the terms makes the privacy link reachable for the next click.
        rule.onNodeWithText(Strings.close).performClick()
        rule.onNodeWithText(Strings.privacy_policy).performClick()
        rule.onNodeWithText("${Strings.privacy_policy} · alpha-privacy-v2.1").assertExists()
    }
}
