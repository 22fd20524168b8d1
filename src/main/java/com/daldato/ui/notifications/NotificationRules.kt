package com.daldato.ui.notifications

import com.daldato.shared.domain.Conversation
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.Message
import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.UserId
import com.daldato.ui.calls.AppCallStage
import com.daldato.ui.chats.ChatPresentation
import kotlinx.datetime.Instant

/** Chooses only new messages from unmuted conversations while in the background. */
object NotificationRules {
    fun messages(
        conversations: List<Conversation>,
        latest: Map<ConversationId, Message>,
        ownDevices: Set<DeviceId>,
        names: Map<UserId, String>,
        notified: Set<MessageId>,
        since: Instant,
        enabled: Boolean,
        foreground: Boolean,
    ): List<MessageNotice> {
        // Nothing is chosen when notifications are off or the app is in the foreground.
        if (!enabled || foreground) return emptyList()
        return conversations
            .filter { !it.archived && it.settings.notificationsEnabled && it.unreadCount > 0 }
            .mapNotNull { conversation ->
                val message = latest[conversation.conversationId]
                // Skips own-device sends, deleted and already-notified messages, and any sent at
                // or before since, so each message notifies once.
                if (
                    message == null ||
                    message.senderDeviceId in ownDevices ||
                    message.deletedAt != null ||
                    message.messageId in notified ||
                    message.sentAt <= since
                ) return@mapNotNull null
                // Title comes from the conversation and the names map.
                MessageNotice(conversation.conversationId, message.messageId, ChatPresentation.title(conversation, names))
            }
    }

    /**
     * Only an incoming ring notifies; other stages never do.
     */
    fun ringing(stage: AppCallStage, enabled: Boolean, foreground: Boolean): Boolean =
        enabled && !foreground && stage == AppCallStage.RINGING_IN
}
