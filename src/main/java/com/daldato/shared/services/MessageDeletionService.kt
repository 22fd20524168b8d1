package com.daldato.shared.services

import com.daldato.shared.crypto.ContentProtection
import com.daldato.shared.crypto.LibSignalMessagingProvider
import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.domain.DeleteScope
import com.daldato.shared.domain.MessageDeletion
import com.daldato.shared.messaging.EncryptedEnvelope
import java.security.MessageDigest

/**
 * Merging and the pending queue both key deletions by this string.
 */
internal fun deletionKey(value: MessageDeletion): String =
    "${value.originalSender.value}|${value.conversation.value}|${value.message.value}|${value.group}"

internal fun deletionEntity(value: MessageDeletion): String = run {
    ContentProtection.hash(deletionKey(value).encodeToByteArray())
        .joinToString("") { "%02x".format(it) }
}

internal fun mergeDeletion(
    state: LocalServiceState,
    value: MessageDeletion,
) {
    // A deletion must hide for this account or delete for everyone, and its binding hash must be
    // 32 bytes.
    require(state.account == value.account.value && value.bindingHash.size == 32 && (value.hiddenForAccount || value.forEveryone))
    require(Regex("[a-f0-9-]{36}").matches(value.message.value))
    require(value.conversation.value.length in 1..80)
    require(value.appliedAt >= 0)
    require(Regex("[A-Za-z0-9_-]{1,80}").matches(value.originalSender.value))
    val key = deletionKey(value)
    val previous = state.deletions[key]
    // A repeat request for the same key must carry the same binding hash. The comparison is
    // constant-time.
    require(previous == null || MessageDigest.isEqual(previous.bindingHash, value.bindingHash))
    // Flags only widen and the earliest appliedAt wins, so replayed or reordered requests
    // converge.
    state.deletions[key] = value.copy(
        hiddenForAccount = value.hiddenForAccount || previous?.hiddenForAccount == true,
        forEveryone = value.forEveryone || previous?.forEveryone == true,
        appliedAt = minOf(value.appliedAt, previous?.appliedAt ?: value.appliedAt),
    )
    state.pendingDeletions.add(key)
}

internal fun projectDeletion(
    database: SaatvaDatabase,
    state: LocalServiceStore,
    crypto: LibSignalMessagingProvider,
    requested: MessageDeletion,
) {
    val deletion = state.transaction { checkNotNull(it.deletions[deletionKey(requested)]) }
    val query = database.saatvaDatabaseQueries
    val message = query.selectMessageById(deletion.message.value).executeAsOneOrNull()
    // A stored message from a different sender or conversation is left untouched, and the request
    // is dequeued.
    if (message != null && (message.sender_device_id != deletion.originalSender.value || message.conversation_id != deletion.conversation.value)) {
        state.transaction { it.pendingDeletions.remove(deletionKey(deletion)) }
        return
    }
    // A group deletion with no stored message has nothing to project.
    if (deletion.group && message == null) { state.transaction { it.pendingDeletions.remove(deletionKey(deletion)) }; return }
    // A mismatched hash throws here, so the key stays queued.
    if (message != null && !deletion.group) require(MessageDigest.isEqual(ContentProtection.hash(message.envelope), deletion.bindingHash))
    message?.let {
        val envelope = EncryptedEnvelope.decode(it.envelope)
        if (deletion.group) {
            // Forget every queued fan-out packet of the group message as well as the stored envelope.
            (state.transaction { state -> state.groupPending[deletion.message.value].orEmpty() } + listOf(it.envelope)).forEach { packet ->
                val item = EncryptedEnvelope.decode(packet)
                // Keys are forgotten per counterpart: the recipient for packets this device sent,
                // the sender otherwise.
                crypto.forgetPeerMessage(if (item.sender == crypto.deviceId) item.recipient else item.sender, item.id)
                if (item.recipient == crypto.deviceId) state.transaction { s -> s.retiredGroupEnvelopes.add("${item.sender.value}:${item.id}") }
            }
            crypto.forgetMessage(deletion.originalSender, deletion.message.value)
        } else {
            crypto.forgetPeerMessage(if (envelope.sender == crypto.deviceId) envelope.recipient else envelope.sender, deletion.message.value)
        }
        state.transaction {
            it.restoredMessages.remove(deletion.message.value)
            it.groupMessages.remove(deletion.message.value)
            it.groupPending.remove(deletion.message.value)
            it.expireAttachmentReferences(deletion.message.value)
            it.search.entries.removeAll { (_, item) ->
                item.source == deletion.message.value && (item.kind == SearchKind.MESSAGE || item.kind == SearchKind.DOCUMENT)
            }
        }
        database.transaction {
            query.clearReplyReferences(deletion.message.value)
            query.eraseExpiredMedia(deletion.message.value)
            query.applyMessageTombstone(deletion.appliedAt, if (deletion.hiddenForAccount) DeleteScope.FOR_ME.ordinal.toLong() else DeleteScope.FOR_EVERYONE.ordinal.toLong(), deletion.message.value)
        }
    }
    // Dequeued only after both transactions succeed, so a failure is retried.
    state.transaction { it.pendingDeletions.remove(deletionKey(deletion)) }
}
