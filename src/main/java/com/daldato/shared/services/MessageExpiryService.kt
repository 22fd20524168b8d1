/*
 * Keeps a disappearing-message timer per conversation, turns it into absolute per-message
 * deadlines, and erases messages once those deadlines pass. Callers set the timer with configure,
 * get a deadline from deadline, store it with schedule, and later call cleanup to sweep due rows.
 * All state lives in the database, and every time comparison uses the injected clock.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.SignalMessagingProvider
import com.daldato.shared.data.db.Conversations
import com.daldato.shared.data.db.Message_expiry
import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.data.db.SaatvaDatabaseQueries
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.MessageId

/**
 * The clock defaults to wall-clock milliseconds, and the projection eraser defaults to doing
 * nothing.
 */
class MessageExpiryService(
    private val database: SaatvaDatabase,
    private val crypto: SignalMessagingProvider,
    private val now: () -> Long = { System.currentTimeMillis() },
    private val erasePrivateProjection: (MessageId) -> Unit = {},
) {
    private val q get() = database.saatvaDatabaseQueries

    fun configure(conversation: ConversationId, seconds: Int?) {
        // A null timer turns disappearing messages off; otherwise the timer must be 1 to
        // 31,536,000 seconds (365 days), or require throws.
        if (seconds != null) require(seconds in 1..31_536_000)
        val row = q.selectConversationById(conversation.value).executeAsOneOrNull() ?: error("Required value was null.")
        // Rewrites the whole row, copying every other column so that only the timer changes.
        q.updateConversation(
            type = row.type,
            title = row.title,
            avatar_uri = row.avatar_uri,
            created_at = row.created_at,
            updated_at = row.updated_at,
            created_by = row.created_by,
            last_message_id = row.last_message_id,
            unread_count = row.unread_count,
            pinned = row.pinned,
            archived = row.archived,
            null,
            settings_disappearing_timer_seconds = seconds?.toLong(),
            settings_mute_until = row.settings_mute_until,
            settings_notifications_enabled = row.settings_notifications_enabled,
            settings_save_media_to_gallery = row.settings_save_media_to_gallery,
            conversation_id = row.conversation_id,
        )
    }

    fun deadline(conversation: ConversationId, id: MessageId): Long? {
        // An expiry already stored for the message wins over the conversation's current timer.
        q.selectMessageExpiry(id.value).executeAsOneOrNull()?.let { return it.expires_at }
        val seconds = q.selectConversationById(conversation.value).executeAsOneOrNull()?.settings_disappearing_timer_seconds ?: return null
        // Uses milliseconds: a 60-second timer at now 1000 gives 61000, and an overflow throws
        // ArithmeticException instead of wrapping.
        return Math.addExact(now(), Math.multiplyExact(seconds, 1000L))
    }

    fun schedule(id: MessageId, peer: DeviceId, deadline: Long) {
        require(deadline >= 0)
        // Both writes commit together or not at all.
        database.transaction {
            q.putMessageExpiry(id.value, peer.value, deadline)
            q.shortenMessageExpiry(deadline, id.value)
        }
    }

    fun expired(id: MessageId): Boolean {
        val expiry = q.selectMessageExpiry(id.value).executeAsOneOrNull() ?: return false
        // Inclusive: a deadline equal to now already counts as expired, and a message with no
        // stored row never expires.
        return expiry.expires_at <= now()
    }

    fun cleanup(): Int {
        var erased = 0
        // For each row, crypto state and the projection are erased before the database transaction
        // runs, outside it.
        for (row in q.selectDueMessages(now()).executeAsList()) {
            crypto.forgetMessage(DeviceId(row.peer_device_id), row.message_id)
            erasePrivateProjection(MessageId(row.message_id))
            database.transaction {
                q.clearReplyReferences(row.message_id)
                q.eraseExpiredMedia(row.message_id)
                q.eraseExpiredMessage(row.message_id)
                q.markMessageExpired(now(), row.message_id)
            }
            erased++
        }
        return erased
    }
}
