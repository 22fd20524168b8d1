/*
 * Turns domain conversations, messages and contacts into UI models for the chat list, the message
 * thread and the member list. Names come from a UserId-to-name map, which contactNames can build.
 * A message counts as "mine" when its sender device is the current device or one of the own
 * devices; senderUser maps a device to a participant by searching each participant's device list.
 * toListItem produces rows that sort and filter then order and narrow, and toMessages builds
 * thread rows with sender labels and reply excerpts. The object keeps no state of its own, so
 * every result depends only on the arguments and Strings.
 */
package com.daldato.ui.chats

import com.daldato.shared.domain.Contact
import com.daldato.shared.domain.Conversation
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.ConversationType
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.MediaType
import com.daldato.shared.domain.Message
import com.daldato.shared.domain.MessageType
import com.daldato.shared.domain.ParticipantRole
import com.daldato.shared.domain.UserId
import com.daldato.ui.localization.Strings
import com.daldato.ui.media.MediaUi

import kotlinx.datetime.Instant

object ChatPresentation {

    /**
     * Contacts without a contactUserId are dropped, and if two contacts share a user id, toMap
     * keeps the later contact's name.
     */
    fun contactNames(contacts: List<Contact>): Map<UserId, String> =
        contacts.mapNotNull { contact -> contact.contactUserId?.let { it to contact.displayName } }.toMap()

    fun title(
        conversation: Conversation,
        names: Map<UserId, String>,
    ): String {
        // A blank custom title is ignored. The fallback order is the custom title, then the names
        // of the participants found in the map, then a placeholder chosen by type. For example,
        // with participants A, B and C where only A and C are named, the title becomes "Ann, Cid".
        conversation.title?.takeIf { it.isNotBlank() }?.let { return it }
        val fromParticipants = conversation.participants
            .mapNotNull { names[it.userId] }
        if (fromParticipants.isNotEmpty()) return fromParticipants.joinToString(", ")
        return if (conversation.type == ConversationType.GROUP) {
            Strings.unnamed_group
        } else {
            Strings.unknown_contact
        }
    }

    /**
     * Notifications being off always mutes. Otherwise the chat is muted only while muteUntil lies
     * strictly after now, so a deadline equal to now counts as unmuted.
     */
    fun isMuted(
        conversation: Conversation,
        now: Instant,
    ): Boolean = !conversation.settings.notificationsEnabled ||
        (conversation.settings.muteUntil?.let { it > now } ?: false)

    fun bodyText(
        message: Message,
        inThread: Boolean = false,
    ): String {
        // Deletion overrides every type.
        if (message.deletedAt != null) return Strings.message_deleted
        // Only TEXT and SYSTEM show the cached plaintext; every other type shows a fixed label
        // whatever its content.
        val cached = message.plaintextCache?.content
        return when (message.type) {
            MessageType.TEXT -> cached ?: Strings.message_unavailable
            MessageType.IMAGE -> Strings.photo
            MessageType.VIDEO -> Strings.video
            MessageType.DOCUMENT -> Strings.document
            MessageType.VOICE -> Strings.voice_message
            MessageType.CONTACT -> Strings.contact_card
            MessageType.LOCATION -> Strings.location
            MessageType.PAYMENT -> Strings.payments
            MessageType.CALL_CARD -> Strings.call_card_title
            MessageType.SYSTEM -> cached ?: Strings.system_message
        }
    }

    private fun groupPreview(
        conversation: Conversation,
        lastMessage: Message,
        resolvedNames: Map<UserId, String>,
        currentDeviceId: DeviceId?,
        ownDeviceIds: Set<DeviceId>,
    ): String {
        val body = bodyText(lastMessage)
        // The sender prefix is added only for group chats and only to messages from other people;
        // own messages show the bare body.
        if (conversation.type != ConversationType.GROUP ||
            lastMessage.senderDeviceId == currentDeviceId ||
            lastMessage.senderDeviceId in ownDeviceIds
        ) {
            return body
        }
        val senderName = senderUser(conversation, lastMessage.senderDeviceId)
            ?.let { resolvedNames[it] }
        // This gives, for example, "Ann: Photo". If the sender device matches no participant, or
        // the name is missing or blank, the body stands alone.
        return if (senderName.isNullOrBlank()) body else "$senderName: $body"
    }

    fun toListItem(
        conversation: Conversation,
        lastMessage: Message?,
        names: Map<UserId, String>,
        currentDeviceId: DeviceId?,
        now: Instant,
        ownDevices: Set<DeviceId> = emptySet(),
    ): ChatListItemUi = ChatListItemUi(
        conversationId = conversation.conversationId,
        title = title(conversation, names),
        isGroup = conversation.type == ConversationType.GROUP,
        preview = lastMessage?.let {
            groupPreview(conversation, it, names, currentDeviceId, ownDevices)
        },
        previewFromMe = lastMessage?.let {
            // The comparison with true turns a missing last message into false.
            it.senderDeviceId == currentDeviceId || it.senderDeviceId in ownDevices
        } == true,
        lastStatus = lastMessage?.status,
        timestamp = lastMessage?.sentAt ?: conversation.updatedAt,
        unreadCount = conversation.unreadCount,
        pinned = conversation.pinned,
        muted = isMuted(conversation, now),
        archived = conversation.archived,
        draft = conversation.draft,
        disappearing = conversation.settings.disappearingTimerSeconds != null,
    )

    /**
     * Pinned items come before unpinned ones, and within each group the newest comes first.
     * sortedWith is stable, so items with equal timestamps keep their input order.
     */
    fun sort(items: List<ChatListItemUi>): List<ChatListItemUi> = items.sortedWith(
        Comparator { a, b ->
            if (a.pinned != b.pinned) {
                if (a.pinned) -1 else 1
            } else {
                b.timestamp.compareTo(a.timestamp)
            }
        },
    )

    fun filter(
        items: List<ChatListItemUi>,
        query: String,
    ): List<ChatListItemUi> {
        // A blank query returns the list unchanged. Otherwise matching is a case-insensitive
        // substring test on the title or the preview.
        if (query.isBlank()) return items
        return items.filter { item ->
            item.title.contains(query, ignoreCase = true) ||
                (item.preview?.contains(query, ignoreCase = true) == true)
        }
    }

    /**
     * Returns the first participant whose deviceIds contain the device, or null when the
     * conversation is null or nothing matches.
     */
    private fun senderUser(
        conversation: Conversation?,
        device: DeviceId,
    ): UserId? = conversation?.participants
        ?.firstOrNull { device in it.deviceIds }?.userId

    fun toMessages(
        messages: List<Message>,
        conversation: Conversation?,
        names: Map<UserId, String>,
        currentDeviceId: DeviceId?,
        ownDevices: Set<DeviceId> = emptySet(),
    ): List<MessageUi> {
        // Replies resolve only against messages in this same list, and for duplicate ids the later
        // message wins.
        val byId = messages.associateBy { it.messageId }
        val groups = conversation?.type == ConversationType.GROUP
        // In groups, a message also counts as mine when its sender device and the current device
        // map to the same participant. If the sender maps to no participant, the let yields null
        // and the comparison gives false.
        return messages.mapIndexed { index, message ->
            val isFromMe = message.senderDeviceId == currentDeviceId ||
                message.senderDeviceId in ownDevices ||
                (
                    groups &&
                        currentDeviceId != null &&
                        senderUser(conversation, message.senderDeviceId)
                            ?.let { it == senderUser(conversation, currentDeviceId) } == true
                    )
            MessageUi(
                id = message.messageId,
                text = bodyText(message, inThread = true),
                type = message.type,
                fromMe = isFromMe,
                senderLabel = if (groups && !isFromMe) {
                    // The label appears only on the first message of a run from the same device.
                    // For devices X, X, Y, the first and third messages are labelled; at index 0
                    // the previous message is null, so that message is labelled.
                    val previous = messages.getOrNull(index - 1)
                    if (previous?.senderDeviceId != message.senderDeviceId) {
                        authorOf(currentDeviceId, ownDevices, conversation, names, message)
                    } else {
                        null
                    }
                } else {
                    null
                },
                sentAt = message.sentAt,
                receivedAt = message.receivedAt,
                status = message.status,
                reply = message.replyTo?.let { replyId ->
                    val original = byId[replyId]
                    // When the original message is not in the list, both the author and the
                    // excerpt fall back to placeholders.
                    ReplyUi(
                        messageId = replyId,
                        authorLabel = original?.let {
                            authorOf(currentDeviceId, ownDevices, conversation, names, it)
                        } ?: Strings.original_message,
                        excerpt = original?.let { bodyText(it) }
                            ?: Strings.original_unavailable,
                    )
                },
                reactions = message.reactions.map { (emoji, deviceIds) ->
                    ReactionUi(emoji = emoji, count = deviceIds.size)
                },
                deleted = message.deletedAt != null,
                edited = message.editRevision > 0,
                disappearingSeconds = message.disappearingTimerSeconds,
                media = if (message.deletedAt != null) {
                    // Deleted messages show no media even if their cache still holds references.
                    emptyList()
                } else {
                    // Thumbnails are excluded, so only full media items become MediaUi.
                    message.plaintextCache?.mediaReferences.orEmpty()
                        .filter { it.type != MediaType.THUMBNAIL }
                        .map { ref -> MediaUi.from(ref) }
                },
                caption = if (message.deletedAt != null || message.type == MessageType.TEXT) {
                    // A caption exists only on live non-text messages whose cached content is
                    // non-blank; for text messages the content is already the body.
                    null
                } else {
                    message.plaintextCache?.content?.takeIf { it.isNotBlank() }
                },
                // A live text message whose plaintext is not available.
                contentUnavailable = message.deletedAt == null &&
                    message.type == MessageType.TEXT &&
                    message.plaintextCache?.content == null,
            )
        }
    }

    private fun authorOf(
        currentDeviceId: DeviceId?,
        ownDeviceIds: Set<DeviceId>,
        conversation: Conversation?,
        resolvedNames: Map<UserId, String>,
        message: Message,
    ): String = if (message.senderDeviceId == currentDeviceId ||
        message.senderDeviceId in ownDeviceIds
    ) {
        // Own devices are labelled "you"; any other sender gets its resolved name or the
        // unknown-contact placeholder.
        Strings.you
    } else {
        senderUser(conversation, message.senderDeviceId)
            ?.let { resolvedNames[it] } ?: Strings.unknown_contact
    }

    fun members(
        conversation: Conversation,
        names: Map<UserId, String>,
    ): List<MemberUi> = conversation.participants.mapIndexed { index, participant ->
        MemberUi(
            userId = participant.userId,
            name = names[participant.userId] ?: Strings.unknown_contact,
            isAdmin = participant.role == ParticipantRole.ADMIN,
            index = index,
        )
    }

    fun counterpartContact(
        conversation: Conversation?,
        contacts: List<Contact>,
    ): Contact? {
        // Only ONE_TO_ONE conversations qualify. The participant taken is the first one whose user
        // id appears among the contacts, and null is returned when none does.
        val other = conversation?.takeIf { it.type == ConversationType.ONE_TO_ONE }?.participants
            ?.firstOrNull { participant -> contacts.any { it.contactUserId == participant.userId } }
            ?.userId ?: return null
        return contacts.firstOrNull { it.contactUserId == other }
    }

    fun conversationFor(
        contact: Contact,
        conversations: List<Conversation>,
    ): ConversationId? {
        // A contact without a user id has no conversation. Otherwise the first ONE_TO_ONE
        // conversation containing that user is returned.
        val userId = contact.contactUserId ?: return null
        return conversations.firstOrNull { conversation ->
            conversation.type == ConversationType.ONE_TO_ONE &&
                conversation.participants.any { it.userId == userId }
        }?.conversationId
    }
}
