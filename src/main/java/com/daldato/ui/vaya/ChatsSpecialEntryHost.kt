/*
 * Hosts the two special entries of the Chats tab, picking one from ChatsSpecialEntryState.target.
 * The Vaya panel keeps its persona, thread lines, intro flag, mode and temporary flag in
 * VayaSession, and takes its service and memory store from composition locals. It loads the saved
 * thread once per service and sends each draft on a scope tied to the panel, appending the reply
 * or setting a notice. Locally remembered menu, sheet, delete-confirmation and notice state decide
 * which extra sheet or dialog is drawn. The Me panel lists the self-chat items and sends through
 * the same Composer.
 */
package com.daldato.ui.vaya

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.daldato.ui.components.ConfirmDialog
import com.daldato.ui.components.EmptyState
import com.daldato.ui.components.SaatvaPage
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.icons.SaatvaIcon
import com.daldato.ui.localization.Strings
import kotlinx.coroutines.launch

/** The Chats tab's special entry that [ChatsSpecialEntryState] points at: Vaya, or the private "Me" space. */
@Composable
fun ChatsSpecialEntryHost(onBack: (() -> Unit)? = null, modifier: Modifier = Modifier) {
    when (ChatsSpecialEntryState.target) {
        ChatsSpecialEntry.VAYA -> VayaPanel(onBack, modifier)
        ChatsSpecialEntry.ME -> MePanel(onBack, modifier)
    }
}

/**
 * The conversation with Vaya: the intro until it is done, then the thread and its composer. The
 * allowance line heads the panel, and an exhausted allowance closes the composer.
 */
@Composable
private fun VayaPanel(onBack: (() -> Unit)?, modifier: Modifier) {
    val service = LocalVayaService.current
    val memory = LocalVayaMemoryStore.current
    // The allowance flow feeds both the subtitle text and whether the composer may send.
    val allowance by service.allowance.collectAsState()
    val persona = VayaSession.persona
    val scope = rememberCoroutineScope()
    // These four states are remembered in the panel, so they reset when it leaves the composition.
    val menuOpen = remember { mutableStateOf(false) }
    val sheet = remember { mutableStateOf<VayaSheet?>(null) }
    val confirmDelete = remember { mutableStateOf(false) }
    val notice = remember { mutableStateOf<String?>(null) }
    // The saved persona and thread replace the session's; a temporary thread stays as it is.
    LaunchedEffect(service) {
        // Keyed on the service, so it runs again only if a different service is provided. Only a
        // successful load changes anything: the saved persona is always taken, while the saved
        // lines replace the session's only when the thread is not temporary.
        service.load().onSuccess { (saved, lines) ->
            VayaSession.persona = saved
            if (!VayaSession.temporary) {
                VayaSession.lines.clear()
                VayaSession.lines.addAll(lines)
            }
        }
    }
    SaatvaPage(
        title = persona.displayName,
        modifier = modifier,
        subtitle = allowanceText(allowance),
        onBack = onBack,
        actions = {
            IconButton(onClick = OpenMenu(menuOpen)) { SaatvaIcon(AppIcon.More, Strings.more_options) }
            DropdownMenu(menuOpen.value, onDismissRequest = CloseMenu(menuOpen)) { VayaMenuItems(menuOpen, sheet, confirmDelete) }
        },
    ) {
        if (!VayaSession.introDone) {
            VayaIntro(persona, sheet)
        } else {
            // weight(1f) lets the thread take the height left above the composer inside the page's
            // column.
            LazyColumn(Modifier.weight(1f)) {
                if (VayaSession.lines.isEmpty()) item { EmptyConversationText(persona) }
                // Rows are addressed by index with no keys. The empty-thread text is an extra
                // first item, added only when there are no lines.
                items(VayaSession.lines.size) { index -> VayaConversationItem(index, persona, memory, notice) }
            }
            Composer(Strings.vaya_composer_hint.replace("{name}", persona.displayName), canSendToVaya(allowance), notice.value) { text ->
                VayaSession.lines.add(VayaLine(true, text))
                // The scope comes from rememberCoroutineScope, so a send still pending is
                // cancelled when the panel leaves the composition.
                scope.launch {
                    // Sends with the session's current mode, temporary flag and persona, read when
                    // the coroutine runs. A Message appends Vaya's line, while an exhausted
                    // allowance or an unavailable service sets the notice instead.
                    when (val reply = service.send(text, VayaSession.mode, VayaSession.temporary, VayaSession.persona)) {
                        is VayaReply.Message -> VayaSession.lines.add(VayaLine(false, reply.text))
                        VayaReply.AllowanceExhausted -> notice.value = Strings.vaya_allowance_exhausted
                        is VayaReply.Unavailable -> notice.value = reply.reason
                    }
                }
            }
        }
    }
    // Only one sheet is drawn at a time, and closing either one sets the state back to null.
    when (sheet.value) {
        // The save runs in the panel's scope, so closing the sheet does not cancel it.
        VayaSheet.PERSONALIZE -> PersonalizeVaya(service, scope, { sheet.value = null }) { notice.value = it }
        VayaSheet.MEMORY -> VayaMemory(memory) { sheet.value = null }
        else -> Unit
    }
    if (confirmDelete.value) {
        // The last lambda clears confirmDelete, and the delete itself runs on the panel scope.
        ConfirmDialog(Strings.vaya_delete_conversation, Strings.vaya_delete_conversation_confirm, Strings.delete, {
            scope.launch {
                val result = service.deleteConversation()
                // An Unavailable result keeps the lines and shows its reason. Any other result
                // clears the thread shown.
                if (result is VayaResult.Unavailable) notice.value = result.reason else VayaSession.lines.clear()
            }
        }, { confirmDelete.value = false })
    }
}

/** Vaya's introduction, with the free allowance and the disclosure, until the user starts talking. */
@Composable
private fun ColumnScope.VayaIntro(persona: VayaPersona, sheet: MutableState<VayaSheet?>) {
    // weight(1f) bounds the intro to the space under the bar, and verticalScroll lets the text
    // scroll within it.
    Column(
        Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        VayaCharacterMark(72.dp)
        Text(Strings.vaya_meet.replace("{name}", persona.displayName), style = MaterialTheme.typography.headlineSmall)
        listOf(
            Strings.vaya_intro_line, Strings.vaya_intro_day, Strings.vaya_intro_question, Strings.vaya_intro_decision,
            Strings.vaya_intro_listen, Strings.vaya_free_intro, Strings.vaya_disclosure,
        ).forEach { Text(it, textAlign = TextAlign.Center) }
        Button(onClick = MarkIntroDone) { Text(Strings.vaya_start_talking) }
        OutlinedButton(onClick = OpenPersonalizeSheet(sheet)) { Text(Strings.vaya_personalize) }
    }
}

/** The private "Me" space: notes and links the user keeps for themselves. */
@Composable
private fun MePanel(onBack: (() -> Unit)?, modifier: Modifier) {
    val chat = LocalSelfChat.current
    SaatvaPage(Strings.me_title, modifier, subtitle = Strings.me_subtitle, onBack = onBack) {
        // Without a self chat in the composition local the page shows an empty state. The labelled
        // return leaves only the content lambda.
        if (chat == null) {
            EmptyState(AppIcon.BookmarkFilled, Strings.me_unavailable)
            return@SaatvaPage
        }
        val items by chat.items.collectAsState()
        val scope = rememberCoroutineScope()
        val notice = remember { mutableStateOf<String?>(null) }
        LazyColumn(Modifier.weight(1f)) {
            if (items.isEmpty()) item { Text(Strings.me_empty, Modifier.padding(24.dp)) }
            items(items, key = { it.id }) { item ->
                ListItem(overlineContent = { Text(selfKindLabel(item.kind)) }, headlineContent = { Text(item.text) })
            }
        }
        // Always enabled. The notice becomes the reason of an Unavailable result and null for any
        // other, so a successful send clears an earlier notice.
        Composer(Strings.me_composer_hint, true, notice.value) { text ->
            scope.launch { notice.value = (chat.send(text) as? VayaResult.Unavailable)?.reason }
        }
    }
}

/**
 * An exhaustive when with no else, so adding a SelfItemKind value will not compile until it gets a
 * label here.
 */
private fun selfKindLabel(kind: SelfItemKind): String = when (kind) {
    SelfItemKind.TEXT -> Strings.me_kind_text
    SelfItemKind.LINK -> Strings.me_kind_link
    SelfItemKind.PHOTO -> Strings.me_kind_photo
    SelfItemKind.MEDIA -> Strings.me_kind_media
    SelfItemKind.DOCUMENT -> Strings.me_kind_document
    SelfItemKind.VOICE -> Strings.me_kind_voice
}

/** A [notice] line over a one-line composer; a trimmed, non-blank draft goes to [onSend] and is cleared. */
@Composable
private fun Composer(hint: String, enabled: Boolean, notice: String?, onSend: (String) -> Unit) {
    val draft = remember { mutableStateOf("") }
    notice?.let { Text(it, Modifier.padding(horizontal = 16.dp), color = MaterialTheme.colorScheme.error) }
    Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(draft.value, { draft.value = it }, Modifier.weight(1f), enabled = enabled, placeholder = { Text(hint) })
        // The send button is enabled only when the composer is enabled and the draft is not blank.
        // The draft is trimmed before onSend, so "  hi " is sent as "hi", and then it is cleared.
        IconButton(
            onClick = { onSend(draft.value.trim()); draft.value = "" },
            enabled = enabled && draft.value.isNotBlank(),
        ) { SaatvaIcon(AppIcon.Send, Strings.send) }
    }
}

/**
 * Callable classes used as click handlers; each sets the MutableState it was given, OpenMenu to
 * true and CloseMenu to false.
 */
private class OpenMenu(private val menuOpen: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { menuOpen.value = true }
}

private class CloseMenu(private val menuOpen: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { menuOpen.value = false }
}

private class OpenPersonalizeSheet(private val sheet: MutableState<VayaSheet?>) : () -> Unit {
    override fun invoke() { sheet.value = VayaSheet.PERSONALIZE }
}

/** Marks the intro as done for this session. */
private object MarkIntroDone : () -> Unit {
    override fun invoke() { VayaSession.introDone = true }
}
