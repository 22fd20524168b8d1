/*
 * Bottom-sheet panels for chat actions: explaining a message, translating it, summarising unread
 * activity in a conversation, choosing how to delete messages, plus a reach-me request card. The
 * three AI sheets share one pattern: remembered state holds an attempt counter and a nullable
 * result, and a LaunchedEffect clears the result, calls the provider from LocalMessageIntelligence
 * and stores its answer, using an Unavailable result when no provider is present. PanelBody then
 * draws the view for phaseOf(result), and its retry button only increments the counter, which
 * restarts the effect. The delete and reach-me pieces map enum values to localized labels and pass
 * the chosen value back through callbacks.
 */
package com.daldato.ui.chats

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.MessageId
import com.daldato.ui.components.LocalSheetPresenter
import com.daldato.ui.components.UnavailableNotice
import com.daldato.ui.localization.AppLanguage
import com.daldato.ui.localization.LanguageController
import com.daldato.ui.localization.Strings

/**
 * Draws the view for the given phase: a spinner while processing, the caller's result content, a
 * "nothing" note, an error with a retry button, or an unavailable notice. Any other phase draws
 * nothing. The result lambda runs only in the RESULT phase, so callers' casts on the result are
 * evaluated only there.
 */
@Composable
private fun PanelBody(phase: PanelPhase,
                      failure: String?,
                      unavailable: String?,
                      onRetry: () -> Unit,
                      result: @Composable () -> Unit,
) = Box(Modifier.fillMaxWidth().padding(vertical = 8.dp).semantics(
        mergeDescendants = false) {}) {
    when (phase) {
        PanelPhase.PROCESSING -> Row(verticalAlignment = Alignment.CenterVertically) {
            CircularProgressIndicator(Modifier.height(20.dp).width(20.dp), strokeWidth = 2.dp)
            Spacer(Modifier.width(10.dp))
            Text(Strings.intel_processing)
        }
        PanelPhase.RESULT -> result()
        PanelPhase.NOTHING -> Text(Strings.catch_up_nothing)
        PanelPhase.FAILURE -> Column {
            // A failure without a message, or an unavailable result without a reason, falls back
            // to a generic localized string.
            Text(failure ?: Strings.something_went_wrong,
                 color = MaterialTheme.colorScheme.error)
            TextButton(onClick = onRetry) { Text(Strings.retry) }
        }
        PanelPhase.UNAVAILABLE -> UnavailableNotice(unavailable ?: Strings.intel_unavailable)
        else -> Unit
    }
}

/** Explain the original chat message in a sheet. */
@Composable
fun ExplainSheet(text: String, onDismiss: () -> Unit) {
    val intelligence = LocalMessageIntelligence.current
    var attempt by remember { mutableStateOf(0) }
    var result by remember { mutableStateOf<IntelligenceResult?>(null) }
    // Keyed on both text and attempt, so retry re-runs the call for the same text by changing only
    // the counter.
    LaunchedEffect(text, attempt) {
        // Clearing the result first keeps the previous answer or error from showing while the new
        // call runs.
        result = null
        // With no provider in composition, the sheet goes straight to an Unavailable result
        // carrying the default reason.
        result = intelligence?.explain(text) ?: IntelligenceResult.Unavailable(
            Strings.intel_unavailable)
    }
    LocalSheetPresenter.current.Sheet(Strings.explain, onDismiss) {
        Column(
                modifier = Modifier.fillMaxWidth().heightIn(max = 520.dp).verticalScroll(rememberScrollState()).padding(top = 8.dp)) {
            QuotedOriginal(text)
            // Each safe cast is null unless the result is that subtype, so at most one of message,
            // reason and text is non-null.
            PanelBody(
                phaseOf(result),
                (result as? IntelligenceResult.Failure)?.message,
                (result as? IntelligenceResult.Unavailable)?.reason,
                onRetry = { attempt++ }) { (result as? IntelligenceResult.Text)?.let { Text(it.text) } }
            PrivateResultNote()
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                TextButton(onDismiss) { Text(Strings.done) }
            }
        }
    }
}

/** Translate the ORIGINAL message to a chosen target language. */
@Composable
fun TranslateSheet(text: String, onTranslated: (TranslationUi) -> Unit, onDismiss: () -> Unit) {
    val intelligence = LocalMessageIntelligence.current
    // The target language starts at the app's current language and changes only through the picker
    // below.
    var target by remember { mutableStateOf(LanguageController.current) }
    // The sheet has two stages, gated by this flag: language picker first, then progress and
    // outcome.
    var started by remember { mutableStateOf(false) }
    var attempt by remember { mutableStateOf(0) }
    var result by remember { mutableStateOf<IntelligenceResult?>(null) }
    // The effect also runs on first composition, but it returns at once while started is false. It
    // is not keyed on target or text. The target is read when the effect runs, so the choice made
    // before pressing Translate is the one used.
    LaunchedEffect(started, attempt) {
        if (!started) return@LaunchedEffect
        result = null
        val translated = intelligence?.translate(text, target)
            ?: IntelligenceResult.Unavailable(Strings.intel_unavailable)
        result = translated
        // On success, the translated text and the language used are handed to the caller and the
        // sheet closes itself. That is why the result slot passed to PanelBody is empty. A failure
        // or unavailable result stays visible for retry.
        if (translated is IntelligenceResult.Text) {
            onTranslated(TranslationUi(translated.text, target))
            onDismiss()
        }
    }
    LocalSheetPresenter.current.Sheet(Strings.translate, onDismiss) {
        Column(modifier = Modifier.fillMaxWidth().heightIn(max = 520.dp).padding(top = 8.dp)) {
            if (!started) {
                Text(Strings.translate_to, style = MaterialTheme.typography.titleSmall,
                     modifier = Modifier.semantics(mergeDescendants = false) {})
                // weight with fill = false lets the language list shrink and scroll inside the
                // 520.dp cap, so the buttons below stay visible.
                Column(modifier = Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState())) {
                    // One selectable row per AppLanguage entry, labelled by its toString. The row
                    // matching target shows a check mark and is reported as a selected radio
                    // button.
                    AppLanguage.entries.forEach { lang ->
                        ListItem(headlineContent = { Text(lang.toString()) },
                                modifier = Modifier.selectable(
                                        selected = target == lang,
                                        role = Role.RadioButton) { target = lang },
                                leadingContent = { Text(
                                    if (target == lang) "✔" else "") })
                    }
                }
                Row(Modifier.fillMaxWidth().padding(top = 8.dp),
                    horizontalArrangement = Arrangement.End) {
                    TextButton(onDismiss) { Text(Strings.cancel) }
                    // Nothing in this sheet sets started back to false, so once translation begins
                    // the picker does not return.
                    Button({ started = true }) { Text(Strings.translate) }
                }
            } else {
                PanelBody(phaseOf(result),
                      (result as? IntelligenceResult.Failure)?.message,
                      (result as? IntelligenceResult.Unavailable)?.reason,
                      onRetry = { attempt++ }) {}
                PrivateResultNote()
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    TextButton(onDismiss) { Text(Strings.done) }
                }
            }
        }
    }
}

/** Catch Me Up for one conversation, shown in a sheet. */
@Composable
fun CatchUpSheet(conversationId: ConversationId, unread: Int, onJump: ((MessageId) -> Unit)?,
                 onDismiss: () -> Unit,
) {
    val intelligence = LocalMessageIntelligence.current
    var attempt by remember { mutableStateOf(0) }
    var result by remember { mutableStateOf<CatchUpResult?>(null) }
    // Re-runs when the conversation or the attempt counter changes. The unread count is only
    // displayed and is not passed to catchMeUp.
    LaunchedEffect(conversationId, attempt) {
        result = null
        result = intelligence?.catchMeUp(conversationId) ?: CatchUpResult.Unavailable(
            Strings.intel_unavailable)
    }
    LocalSheetPresenter.current.Sheet(Strings.catch_me_up, onDismiss) {
        Column(
                modifier = Modifier.fillMaxWidth().heightIn(max = 560.dp).verticalScroll(rememberScrollState()).padding(top = 8.dp)) {
            // The {count} placeholder is replaced with the number, for example unread = 3 gives
            // the string with "3" in place of {count}.
            Text(Strings.unread_count.replace("{count}", unread.toString()),
                 style = MaterialTheme.typography.labelLarge)
            PanelBody(phaseOf(result),
                      (result as? CatchUpResult.Failure)?.message,
                      (result as? CatchUpResult.Unavailable)?.reason,
                      onRetry = { attempt++ }) {
                (result as? CatchUpResult.Summary)?.summary?.let { s ->
                    Column {
                        // Each group hides itself when its list is empty, so only sections with
                        // content appear.
                        SummaryGroup(Strings.catch_up_developments, s.developments)
                        SummaryGroup(Strings.catch_up_decisions, s.decisions)
                        SummaryGroup(Strings.catch_up_questions, s.questions)
                        SummaryGroup(Strings.catch_up_important, s.important)
                        // Sources are offered only when the host can jump to a message.
                        if (onJump != null && s.sources.isNotEmpty()) {
                            Text(Strings.catch_up_sources, style = MaterialTheme.typography.titleSmall)
                            // Buttons are numbered from 1, so index 0 replaces {n} with "1". A
                            // click jumps to that message and then closes the sheet.
                            s.sources.forEachIndexed { i, id ->
                                TextButton({ onJump(id); onDismiss() }) { Text(Strings.catch_up_jump.replace("{n}", "${i + 1}")) }
                            }
                        }
                    }
                }
            }
            PrivateResultNote()
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                TextButton(onDismiss) { Text(Strings.done) }
            }
        }
    }
}

/** Draws one heading + its bullets, but only if there is anything to show. */
@Composable
private fun SummaryGroup(title: String, lines: List<String>) {
    // Returning early skips the heading as well as the bullets for an empty section.
    if (lines.isEmpty()) return
    Text(title, style = MaterialTheme.typography.titleSmall,
         modifier = Modifier.padding(top = 8.dp).semantics(mergeDescendants = false) {})
    lines.forEach { Text("• $it", style = MaterialTheme.typography.bodyMedium) }
}
/** The muted note on every private AI result. */
@Composable private fun PrivateResultNote() {
    // Shown beneath the outcome in each of the explain, translate and catch-up sheets.
    Text(Strings.intel_private_note,
         style = MaterialTheme.typography.bodySmall,
         color = MaterialTheme.colorScheme.onSurfaceVariant)
}

/**
 * The message a panel is acting on, shown quoted so the result is clearly tied to it.
 */
@Composable
private fun QuotedOriginal(text: String) =
    Surface(modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            color = MaterialTheme.colorScheme.surfaceVariant) {
        // Long messages are cut to four lines, so the quote never pushes the result far down the
        // sheet.
        Text(text, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(8.dp),
             maxLines = 4)
    }

/**
 * The when has no else branch, so it must name every DeleteKind value to compile.
 */
fun deleteLabel(kind: DeleteKind): String = when (kind) {
    DeleteKind.FOR_ME -> Strings.delete_for_me
    DeleteKind.FOR_EVERYONE -> Strings.delete_for_everyone
    DeleteKind.REMOVE_FOR_EVERYONE -> Strings.remove_for_everyone
}

/**
 * The delete choices for one or many messages.
 */
@Composable
fun DeleteSheet(count: Int, options: List<DeleteOption>, mixed: Boolean,
                onPick: (DeleteKind) -> Unit, onDismiss: () -> Unit,
) {
    // A count of 0 or 1 uses the singular title. For example, 5 fills {count} in the plural title
    // with "5".
    val title = if (count <= 1) Strings.delete_message_title
                else Strings.delete_messages_title.replace("{count}", count.toString())
    LocalSheetPresenter.current.Sheet(title, onDismiss) {
        Column(
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) {
            // The mixed note appears above the options only when the caller flags the selection as
            // mixed.
            if (mixed) {
                Text(Strings.delete_mixed_note,
                     style = MaterialTheme.typography.bodySmall,
                     color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // Unavailable options are still listed but disabled, each followed by a note. Picking
            // an enabled option reports its kind and then closes the sheet.
            options.forEach { option ->
                OutlinedButton(onClick = { onPick(option.kind); onDismiss() }, enabled = option.available,
                               modifier = Modifier.fillMaxWidth().padding(top = 6.dp)) {
                    Text(deleteLabel(option.kind))
                }
                if (!option.available) {
                    Text(Strings.delete_option_unavailable,
                         style = MaterialTheme.typography.labelSmall,
                         color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
            // The everyone note depends only on an available FOR_EVERYONE option.
            // REMOVE_FOR_EVERYONE does not trigger it.
            if (options.any { it.kind == DeleteKind.FOR_EVERYONE && it.available }) {
                Text(Strings.delete_everyone_note,
                     style = MaterialTheme.typography.bodySmall,
                     color = MaterialTheme.colorScheme.onSurfaceVariant,
                     modifier = Modifier.padding(top = 6.dp))
            }
            TextButton(onClick = onDismiss, modifier = Modifier.align(Alignment.End)) {
                Text(Strings.cancel)
            }
        }
    }
}

/**
 * Reach-me request card; the receiving side can answer with one of the [ReachMeResponse] options.
 */
@Composable
fun ReachMeCard(fromMe: Boolean, onRespond: ((ReachMeResponse) -> Unit)?) {
    Column(Modifier.padding(vertical = 2.dp)) {
        Text(Strings.reach_me, style = MaterialTheme.typography.titleSmall)
        Text(if (fromMe) Strings.reach_me_sent else Strings.reach_me_received,
             style = MaterialTheme.typography.bodyMedium)
        // The sender sees only the status text. The receiver gets one button per ReachMeResponse
        // entry.
        if (!fromMe) {
            Row(Modifier.padding(top = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                ReachMeResponse.entries.forEach { r ->
                    OutlinedButton(onClick = { onRespond?.invoke(r) },
                        enabled = onRespond != null) { Text(reachMeLabel(r)) }
                }
            }
            // A null callback disables every response button and adds the unavailable label
            // beneath them.
            if (onRespond == null) {
                Text(Strings.reach_me_unavailable,
                     style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}

/**
 * Exhaustive over ReachMeResponse with no else branch, so the card's buttons always have a label.
 */
fun reachMeLabel(r: ReachMeResponse): String = when (r) {
    ReachMeResponse.CALL_NOW -> Strings.reach_me_call_now
    ReachMeResponse.IN_15_MIN -> Strings.reach_me_15_min
    ReachMeResponse.LATER -> Strings.reach_me_later
}
