package com.daldato.ui.groups

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.TextButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.PrivateGroupClient
import com.daldato.shared.domain.PrivateGroupProfile
import com.daldato.ui.chats.CatchUpEligibility
import com.daldato.ui.chats.CatchUpResult
import com.daldato.ui.chats.CatchUpSummary
import com.daldato.ui.chats.IntelligenceResult
import com.daldato.ui.chats.LocalCatchUpEligibility
import com.daldato.ui.chats.LocalMessageIntelligence
import com.daldato.ui.chats.MessageIntelligence
import com.daldato.ui.components.ConfirmDialog
import com.daldato.ui.components.LocalSheetPresenter
import com.daldato.ui.localization.AppLanguage
import com.daldato.ui.localization.Strings
import com.daldato.ui.screens.ChatDetailRoute
import com.daldato.ui.viewmodel.ChatDetailViewModel
import kotlinx.coroutines.launch

/**
 * The private-group thread. Renders [ChatDetailRoute] with the group's profile,
 * photo and file names, and provides a [MessageIntelligence] whose Catch-up is
 * answered by [client]. A null [client] leaves the thread without group data.
 */
@Composable
fun PrivateGroupConversation(
    vm: com.daldato.ui.viewmodel.ChatDetailViewModel,
    id: ConversationId,
    client: PrivateGroupClient?,
    onBack: () -> Unit,
    onInfo: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val files = LocalGroupFiles.current
    val originalIntel = LocalMessageIntelligence.current

    // Loaded group state: the profile, the file names, the photo and its
    // version key ([photoVersion] skips refetching an unchanged photo).
    var group by remember(id) { mutableStateOf<PrivateGroupProfile?>(null) }
    // State keyed on id starts empty when the thread changes, so one group's data never shows in
    // another.
    var fileMap by remember(id) { mutableStateOf<Map<MessageId, String>>(emptyMap()) }
    var photo by remember(id) { mutableStateOf<ByteArray?>(null) }
    var photoVersion by remember(id) { mutableStateOf<String?>(null) }
    // Reacting, leaving and jump are keyed on id; busy keeps its value across an id change.
    val reactingState = remember(id) { mutableStateOf<MessageId?>(null) }
    var reacting by reactingState
    var leaving by remember(id) { mutableStateOf(false) }
    val busyState = remember { mutableStateOf(false) }
    val busy by busyState
    var jump by remember(id) { mutableStateOf<MessageId?>(null) }

    suspend fun load() {
        val c = client ?: return
        c.profile(id).onSuccess { profile ->
            group = profile
            // A photo is fetched only when the profile's version differs from the stored one. The
            // first load always fetches unless the profile's version is null too.
            if (profile.photoVersion != photoVersion) {
                c.photoBytes(id).onSuccess { bytes ->
                    // Zero the previous photo buffer before replacing it.
                    photo?.fill(0)
                    photo = bytes
                    // The version is recorded only after the bytes arrive, so a failed photo fetch
                    // is retried on the next load.
                    photoVersion = profile.photoVersion
                }
            }
        }
        // File names load even when the profile request fails.
        c.files(id).onSuccess { fileMap = it }
    }

    // Marks the thread read, then returns to the list.
    fun back() {
        scope.launch {
            // onBack waits for markRead to return. With no client, onBack runs at once.
            client?.markRead(id)
            onBack()
        }
    }

    // Load the group, then reload on every change the client reports.
    LaunchedEffect(client, id) {
        load()
        // Each reported change reloads everything. The collection runs until client or id changes,
        // which cancels and restarts this effect.
        client?.changes?.collect { load() }
    }
    // Zero + drop the photo buffer when the thread is left.
    DisposableEffect(id) { onDispose { photo?.fill(0) } }

    // Route the platform back action through [back].
    files?.Back(true) { back() }

    // Catch-up is answered by the group client; explain / translate go to the
    // surrounding intelligence, if any.
    val intelligence = remember(client, id, originalIntel) {
        object : MessageIntelligence {
            override suspend fun explain(text: String): IntelligenceResult =
                originalIntel?.explain(text)
                    ?: IntelligenceResult.Unavailable(Strings.intel_unavailable)

            override suspend fun translate(text: String, target: AppLanguage): IntelligenceResult =
                originalIntel?.translate(text, target)
                    ?: IntelligenceResult.Unavailable(Strings.intel_unavailable)

            override suspend fun catchMeUp(conversationId: ConversationId): CatchUpResult {
                // Catch-up for any other conversation is refused, even though this object is
                // provided to the whole subtree.
                if (conversationId != id) return CatchUpResult.Unavailable(Strings.intel_unavailable)
                val current = client ?: return CatchUpResult.Unavailable(Strings.intel_unavailable)
                // A failed request means Unavailable. A reply without a summary is reported as
                // Failure instead.
                val answer = current.catchUp(id).getOrNull()
                    ?: return CatchUpResult.Unavailable(Strings.intel_unavailable)
                val workerSummary = answer.summary
                if (workerSummary == null) {
                    return CatchUpResult.Failure(GroupWords.failed)
                }
                return CatchUpResult.Summary(
                    CatchUpSummary(
                        developments = workerSummary.developments,
                        decisions = workerSummary.decisions,
                        questions = workerSummary.questions,
                        important = workerSummary.important,
                        sources = answer.sourceMessages,
                    ),
                )
            }
        }
    }

    androidx.compose.runtime.CompositionLocalProvider(
        LocalMessageIntelligence provides intelligence,
        // Catch-up only for this thread, opted in, with history, in a joined group.
        LocalCatchUpEligibility provides CatchUpEligibility { convId, optIn, historyLen ->
            convId == id && optIn && historyLen > 0 &&
                ((group?.joined == true))
        },
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            if (busy) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }
            ChatDetailRoute(
                vm = vm,
                onBack = { back() },
                onOpenInfo = onInfo,
                enterSends = false,
                modifier = Modifier.weight(1f),
                group,
                fileMap,
                photo,
                { reacting = it },
                FileChooser(files, busyState, scope, client, id, vm),
                SaveAttachmentHandler(scope, busyState, client, files, vm),
                { leaving = true },
                jump,
                { jump = it },
            )
        }
    }

    // Reaction picker for the selected message.
    reacting?.let { mid ->
        val presenter = LocalSheetPresenter.current
        presenter.Sheet(title = Strings.react, onDismiss = { reacting = null }) {
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                listOf("\ud83d\udc4d", "\u2764\ufe0f", "\ud83d\ude02", "\ud83d\ude4f").forEach { emoji ->
                TextButton(onClick = ReactionClick(scope, reactingState, client, id, mid, emoji, vm)) { Text(emoji) } }
            }
            TextButton(onClick = { reacting = null }) { Text(Strings.cancel) }
        }
    }

    // Leave-group confirmation.
    if (leaving) {
        ConfirmDialog(
            title = Strings.leave_group,
            text = GroupWords.text(
                "leave_confirm",
                "Leave this group? You will not receive new messages."),
            confirmLabel = Strings.leave_group,
            onConfirm = {
                leaving = false
                scope.launch { leaveGroup(client, id, onBack, vm) }
            },
            onDismiss = { leaving = false },
        )
    }
}

