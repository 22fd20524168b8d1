/*
 * Presents the app's legal documents in Compose. The LegalPolicy read from LocalLegalPolicy
 * reports, for each LegalDocument, whether it is published and how. rememberLegalOpener turns that
 * answer into a function that does one of three things: fills an in-app dialog with bundled or
 * development text, launches the document's URL, or returns a message. LegalLinkRow and
 * LegalAgreement each call rememberLegalOpener, so each keeps its own dialog state. The row passes
 * messages to its caller, while the agreement block keeps the latest message and shows it itself.
 */
package com.daldato.ui.legal

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.daldato.ui.components.LocalDialogPresenter
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.icons.SaatvaIcon
import com.daldato.ui.localization.Strings

/**
 * Being a static local, a newly provided policy recomposes everything under the provider, not only
 * its readers; when none is provided, UnavailableLegalPolicy is used.
 */
internal val LocalLegalPolicy = staticCompositionLocalOf<LegalPolicy> { UnavailableLegalPolicy }

/**
 * The when has no else branch, so a new LegalDocument case must get a title here before the code
 * compiles.
 */
fun legalTitle(document: LegalDocument): String =
    when (document) {
        LegalDocument.TERMS -> Strings.terms_and_conditions
        LegalDocument.PRIVACY -> Strings.privacy_policy
        LegalDocument.OPEN_SOURCE -> Strings.open_source_licences
    }

/**
 * Returns an opener for legal documents. Documents with bundled or
 * development text open in an in-app dialog; the others are handed to the
 * browser. The opener returns `null` on success, otherwise a message to show.
 */
@Composable
fun rememberLegalOpener(): (LegalDocument) -> String? {
    // Both locals are read during composition, outside the returned lambda, because a composition
    // local cannot be read from inside a click handler.
    val uriHandler = LocalUriHandler.current
    val policy = LocalLegalPolicy.current
    // Document shown in the dialog, or null for no dialog; every call site of this function gets
    // its own slot.
    var opened by remember { mutableStateOf<PublishedLegalDocument?>(null) }
    // A non-null value emits the dialog on recomposition; onDismiss and the Close button set it
    // back to null to remove it.
    opened?.let { document ->
        val inAppOverride = document.developmentText
        // The dialog title is the legalTitle text, then " · ", then the version; the same string
        // is repeated as the visible heading inside.
        LocalDialogPresenter.current.Content(
            title = "${legalTitle(document.document)} · ${document.version}",
            onDismiss = { opened = null },
        ) {
            Column(Modifier.fillMaxWidth().padding(24.dp)) {
                Text(
                    "${legalTitle(document.document)} · ${document.version}",
                    style = MaterialTheme.typography.titleLarge,
                )
                Spacer(Modifier.height(16.dp))
                // Capped at 480dp and scrollable so long legal text cannot push the Close button
                // out of the dialog.
                Column(
                    modifier = Modifier
                        .heightIn(max = 480.dp)
                        .verticalScroll(rememberScrollState()),
                ) {
                    // The unpublished notice depends only on developmentText being set, not on
                    // which text the body shows.
                    if (inAppOverride != null) {
                        Text(
                            Strings.legal_dev_unpublished,
                            style = MaterialTheme.typography.labelMedium,
                        )
                        Spacer(Modifier.height(12.dp))
                    }
                    SelectionContainer {
                        // Bundled text takes precedence and development text is the fallback; the
                        // empty string appears only if both are null, a case the opener never
                        // stores.
                        Text(document.bundledText ?: inAppOverride.orEmpty())
                    }
                }
                TextButton(
                    onClick = { opened = null },
                    content = { Text(Strings.close) },
                )
            }
        }
    }
    // A new lambda is built on each recomposition; it returns null when it opened something and a
    // user-facing message otherwise.
    return { document: LegalDocument ->
        val metadata = policy.published(document)
        when {
            // Unpublished: the {document} placeholder in the message template is replaced by the
            // document's title.
            metadata == null ->
                Strings.legal_doc_unavailable.replace("{document}", legalTitle(document))
            // Only when there is no in-app text at all is the URL handed to the platform's URI
            // handler.
            metadata.developmentText == null && metadata.bundledText == null -> try {
                uriHandler.openUri(metadata.url)
                null
            } catch (_: Exception) {
                // No browser could handle the link: report it instead of throwing.
                Strings.legal_browser_unavailable
            }
            else -> {
                // Writing the state schedules a recomposition, which shows the dialog above.
                opened = metadata
                null
            }
        }
    }
}

/**
 * A clickable list row that opens a legal document via
 * [rememberLegalOpener], showing its version and how it opens, or that it
 * is not available. Messages from the opener are passed to [onMessage].
 */
@Composable
fun LegalLinkRow(
    document: LegalDocument,
    onMessage: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Each row owns a separate opener and therefore a separate dialog slot.
    val open = rememberLegalOpener()
    val policy = LocalLegalPolicy.current
    // Used only for the label and icon; the click asks the policy again through the opener.
    val metadata = policy.published(document)
    ListItem(
        headlineContent = { Text(legalTitle(document)) },
        supportingContent = {
            Text(
                if (metadata != null) {
                    // In-app when either text is present, matching the branch the opener takes;
                    // otherwise the browser.
                    val mechanism = if (metadata.bundledText != null || metadata.developmentText != null) {
                        Strings.opens_in_app
                    } else {
                        Strings.opens_in_browser
                    }
                    // For example, version 2.1 yields the legal_version template with 2.1 in place
                    // of {version}, followed by " · " and the mechanism label.
                    Strings.legal_version.replace("{version}", metadata.version) + " · $mechanism"
                } else {
                    Strings.not_available_right_now
                }
            )
        },
        leadingContent = {
            SaatvaIcon(
                if (document == LegalDocument.PRIVACY) {
                    AppIcon.Privacy
                } else {
                    AppIcon.Document
                },
                null,
            )
        },
        trailingContent = { SaatvaIcon(AppIcon.OpenFull, null, enabled = metadata != null) },
        modifier = modifier
            .clickable(role = Role.Button) {
                // The row stays clickable even when the document is unavailable; the opener then
                // returns the unavailable message, which goes to onMessage. A null result means
                // the document opened, so nothing is reported.
                val message = open(document)
                if (message != null) onMessage(message)
            },
    )
}

/**
 * A legal-acceptance block: buttons that open the terms and the privacy
 * policy, and a checkbox row labelled with [agreementText] that can be
 * toggled by click or, when enabled, with the space bar. A message from
 * opening a document is shown below and announced politely.
 */
@Composable
fun LegalAgreement(
    agreed: Boolean,
    onAgreedChange: (Boolean) -> Unit,
    enabled: Boolean,
    agreementText: String,
    modifier: Modifier = Modifier,
) {
    // Latest opener result, assigned on every button press, so a successful open clears an earlier
    // message.
    var message by remember { mutableStateOf<String?>(null) }
    // Both buttons share this opener and so share one dialog slot; opening one document replaces
    // the other.
    val open = rememberLegalOpener()
    Column(modifier = modifier.fillMaxWidth()) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            OutlinedButton(
                onClick = { message = open(LegalDocument.TERMS) },
                content = { Text(Strings.terms_and_conditions) },
            )
            OutlinedButton(
                onClick = { message = open(LegalDocument.PRIVACY) },
                content = { Text(Strings.privacy_policy) },
            )
        }
        // The whole row is the toggle target, at least 48dp tall for touch, with its children
        // merged into one accessibility node described by agreementText.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 48.dp)
                .padding(top = 8.dp)
                .semantics(mergeDescendants = true) { contentDescription = agreementText }
                .onPreviewKeyEvent {
                    // Space is handled only when enabled; any other key, or space while disabled,
                    // passes on unconsumed.
                    if (enabled && it.key == Key.Spacebar) {
                        when (it.type) {
                            // Key down is consumed without acting, including repeats from a held
                            // key, so the value flips once, on release.
                            KeyEventType.KeyDown -> true
                            KeyEventType.KeyUp -> {
                                // Flips the agreed value captured in this composition.
                                onAgreedChange(!agreed)
                                true
                            }
                            else -> false
                        }
                    } else {
                        false
                    }
                }
                .toggleable(
                    value = agreed,
                    enabled = enabled,
                    role = Role.Checkbox,
                    onValueChange = onAgreedChange,
                ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // With onCheckedChange null the checkbox only draws state, and taps fall through to
            // the row's toggleable.
            Checkbox(checked = agreed, onCheckedChange = null, enabled = enabled)
            Spacer(Modifier.width(8.dp))
            // The weight gives the text the remaining width, so long agreement text wraps beside
            // the checkbox.
            Text(agreementText, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
        }
        // The polite live region lets screen readers announce the message after their current
        // speech.
        message?.let {
            Text(
                it,
                modifier = Modifier
                    .padding(top = 4.dp)
                    .semantics { liveRegion = LiveRegionMode.Polite },
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
