package com.daldato.ui.notifications

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.staticCompositionLocalOf

import com.daldato.shared.data.RepositoriesImpl
import com.daldato.shared.domain.AccountSettingsRepository
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.MessageId
import com.daldato.ui.calls.AppCalls
import com.daldato.ui.chats.ChatPresentation
import com.daldato.ui.localization.Strings

import kotlinx.coroutines.flow.Flow
import kotlinx.datetime.Clock

val LocalPlatformNotifier = staticCompositionLocalOf<PlatformNotifier?> { null }

/**
 * Bridges the realtime sources to a platform notifier: on every change, new
 * messages are posted as message notifications, and the current incoming call
 * is posted or cleared.
 */
@Composable
internal fun RuntimeNotifications(
    flow: Flow<Any>?,
    repositories: RepositoriesImpl,
    ownDevices: () -> Set<DeviceId>,
    repository: AccountSettingsRepository?,
    calls: AppCalls?,
    foreground: Boolean,
    notifier: PlatformNotifier?,
) {
    if (notifier == null || flow == null) return

    // On every change the latest message of each conversation is checked;
    // [notified] holds the messages that were already posted.
    val start = remember { Clock.System.now() }
    val notified = remember { mutableSetOf<MessageId>() }
    // The collector is launched once per flow and notifier, so it reads the latest foreground
    // value through this state instead of restarting the collection whenever the app moves to or
    // from the foreground.
    val latestForeground by rememberUpdatedState(foreground)
    LaunchedEffect(flow, notifier) {
        flow.collect {
            val setting = repository?.load()?.getOrNull()?.settings
            val chats = repositories.getAll().getOrNull().orEmpty()
            val latest = chats.mapNotNull { chat ->
                chat.lastMessageId?.let { id ->
                    repositories.getById(id).getOrNull()?.let { message -> chat.conversationId to message }
                }
            }.toMap()
            val names = ChatPresentation.contactNames(repositories.getAllContacts().getOrNull().orEmpty())
            val messages = NotificationRules.messages(
                conversations = chats,
                latest = latest,
                ownDevices = ownDevices(),
                names = names,
                notified = notified,
                since = start,
                enabled = setting?.notificationsEnabled ?: true,
                foreground = latestForeground,
            )
            messages.forEach {
                // The id is recorded before posting, so the same message is passed over on later
                // changes even if posting fails.
                notified.add(it.message)
                notifier.message(it.conversation, it.title, Strings.notification_new_message)
            }
            if (notified.size > 500) notified.retainAll(chats.mapNotNull { it.lastMessageId }.toSet()) // keep the set bounded
        }
    }

    // In the foreground, the message notifications of all conversations are cleared.
    if (foreground) LaunchedEffect(Unit) {
        repositories.getAll().getOrNull().orEmpty().forEach {
            notifier.clearMessages(it.conversationId)
        }
    }

    calls ?: return
    val snapshot by calls.current.collectAsState(null)
    val callsEnabled = remember { mutableStateOf(true) }
    // Keyed on the room, so the setting is reloaded only when a different call appears. Until that
    // load finishes, call notifications count as enabled.
    LaunchedEffect(snapshot?.room) {
        callsEnabled.value = repository?.load()?.getOrNull()?.settings?.callNotificationsEnabled ?: true
    }
    val lastRoom = remember { mutableStateOf(snapshot?.room) }
    LaunchedEffect(snapshot?.room) {
        val previous = lastRoom.value
        if (previous != null && previous != snapshot?.room) notifier.clearCall(previous)
        lastRoom.value = snapshot?.room
    }
    // With no current call the effect below leaves composition, so the previous room is cleared
    // by the effect above.
    val current = snapshot ?: return
    // Whether the call rings depends on its stage, the call-notification setting
    // and the foreground state.
    val ringing = NotificationRules.ringing(current.stage, callsEnabled.value, foreground)
    // Keyed on ringing too, so a stage change that stops the ringing clears the posted call.
    LaunchedEffect(current.room, ringing) {
        if (!ringing) {
            notifier.clearCall(current.room)
        } else {
            notifier.incomingCall(current.room, calls.nameOf(current.peer), current.video)
        }
    }
}
