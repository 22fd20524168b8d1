/*
 * Builds and restores an encrypted, signed snapshot of the active account's local data. create
 * gathers database rows, paged messages and a copy of the local service state, and recovers each
 * live chat message's text from earlier restored text or by opening its envelope. It then
 * serializes the snapshot to JSON, signs the manifest with a fresh Ed25519 key and seals the JSON
 * under a key derived from the user key. restore checks the manifest, decrypts, hashes, parses and
 * verifies the snapshot, and writes SQL rows once under a restore-progress row. It then merges the
 * private state and reapplies deletions. Both sides must use the same derivation label and the
 * same manifest JSON as associated data.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.ContentProtection
import com.daldato.shared.crypto.LibSignalMessagingProvider
import com.daldato.shared.crypto.field
import com.daldato.shared.data.BackupFileEntry
import com.daldato.shared.data.BackupManifest
import com.daldato.shared.data.EncryptedBackup
import com.daldato.shared.data.EncryptedBackupBlobStore
import com.daldato.shared.data.RepositoriesImpl
import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.domain.Message
import com.daldato.shared.domain.ModelWorkspaceSnapshot
import com.daldato.shared.messaging.EncryptedEnvelope
import com.daldato.shared.messaging.EnvelopeChannel
import com.daldato.shared.messaging.readAuthenticatedChatTail
import java.io.ByteArrayInputStream
import java.io.DataInputStream
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Instant
import com.daldato.shared.domain.Call
import com.daldato.shared.domain.Contact
import com.daldato.shared.domain.Conversation
import com.daldato.shared.domain.Device
import com.daldato.shared.domain.MediaRef
import com.daldato.shared.domain.UserId
import kotlinx.serialization.Serializable

/**
 * now supplies epoch milliseconds for expiry filtering and the manifest timestamp. prepareSnapshot
 * runs before any data is read, and onRestored runs only after a restore completes.
 */
class BackupService(
    private val database: SaatvaDatabase,
    private val repositories: RepositoriesImpl,
    private val state: LocalServiceStore,
    private val crypto: LibSignalMessagingProvider,
    private val trust: DeviceTrustService,
    private val blobs: EncryptedBackupBlobStore,
    private val now: () -> Long,
    private val prepareSnapshot: () -> Unit = {},
    private val onRestored: () -> Unit = {},
) {
    // The Result holds the blob reference returned by the store. The device must be active in
    // trust, and the user key must be exactly 32 bytes.
    suspend fun create(userKey: ByteArray): Result<String> = result {
        val account = trust.requireActive(crypto.deviceId).userId
        require(userKey.size == 32)
        prepareSnapshot()
        val conversations=repositories.getAll().getOrThrow()
        // Pages of 100 are read until a page comes back short. A conversation with exactly 10,000
        // messages ends on an empty page at offset 10,000, but one with 10,100 or more pushes the
        // offset to 10,100 and fails the whole backup. Cached plaintext is stripped from every
        // message.
        val messages=conversations.flatMap { c->
            buildList { var o=0; do { val p=repositories.getByConversation(c.conversationId,100,o).getOrThrow(); addAll(p); if(p.size<100)break; o+=100; require(o<=10_000) } while(true); }.map { it.copy(plaintextCache=null) }
        }
        val users=database.saatvaDatabaseQueries.backupUsers().executeAsList().map { BackupUser(it.user_id,it.phone_number_hash,it.display_name) }
        // A message is kept if it is not deleted and either has no expiry row (null compares
        // unequal to false) or expires after now.
        val plaintext=messages.filter { it.deletedAt==null && database.saatvaDatabaseQueries.selectMessageExpiry(it.messageId.value).executeAsOneOrNull()?.let { e->e.expires_at>now() }!=false }.mapNotNull { message->
            val envelope=EncryptedEnvelope.decode(message.envelope)
            // Non-chat envelopes stay in the message list but get no recovered text.
            if(envelope.channel!=EnvelopeChannel.CHAT)return@mapNotNull null
            val restored=state.transaction { it.restoredMessages[message.messageId.value] }
            // Previously restored text is reused only while its stored hash still matches the
            // current envelope. A mismatch fails the backup rather than falling back to
            // decryption.
            val text=restored?.let { r ->
                require(r.envelopeHash.contentEquals(ContentProtection.hash(message.envelope)))
                r.text to r.quiet
            } ?: run {
                // Messages this device sent are read through the recipient side. Received ones
                // must be addressed to this device before they are opened.
                val plain=if(envelope.sender==crypto.deviceId) crypto.readSentOnce(envelope.recipient,envelope.id,envelope.ciphertext)
                else { require(envelope.recipient==crypto.deviceId); crypto.openOnce(envelope.sender,envelope.id,envelope.ciphertext) }
                try {
                    val input=DataInputStream(ByteArrayInputStream(plain))
                    // The decrypted header must repeat the envelope's id, sender and recipient and
                    // the message's conversation, or the backup fails.
                    require(input.readUTF()==envelope.id && input.readUTF()==envelope.sender.value && input.readUTF()==envelope.recipient.value && input.readUTF()==message.conversationId.value)
                    val body=input.field(60_000)
                    try {
                        val quiet=readAuthenticatedChatTail(input).second
                        body.decodeToString() to quiet
                    } finally { body.fill(0) }
                } finally { plain.fill(0) }
            }
            message.messageId.value to RestoredMessageText(message.conversationId,message.senderDeviceId,ContentProtection.hash(message.envelope),text.first,text.second)
        }.toMap(LinkedHashMap())
        val privateState=state.transaction { s -> s.copy() }
        // The copied state carries only the freshly recovered texts, an empty model workspace and
        // no backup references.
        val private=privateState.copy(restoredMessages=plaintext,modelWorkspace=ModelWorkspaceSnapshot(),backupReferences=mutableSetOf())
        val expiry=database.saatvaDatabaseQueries.backupExpiry().executeAsList().map { BackupExpiry(it.message_id,it.peer_device_id,it.expires_at,it.expired_at) }
        // A new key pair is made per backup. Its public key travels inside the encrypted snapshot,
        // so restore can verify the manifest only after decrypting.
        val keyPair=KeyPairGenerator.getInstance("Ed25519").generateKeyPair()
        val snapshot=BackupData(account=account,users=users,devices=repositories.getAllDevices().getOrThrow(),conversations=conversations,messages=messages,contacts=repositories.getAllContacts().getOrThrow(),calls=repositories.getAllCalls().getOrThrow(),media=conversations.flatMap { repositories.getByConversation(it.conversationId).getOrThrow() },privateState=private,expiry=expiry,signingPublicKey=keyPair.public.encoded)
        val plain=serviceJson.encodeToString(BackupData.serializer(),snapshot).encodeToByteArray()
        // The cap is 4,194,304 bytes (4 MiB) of JSON.
        require(plain.size<=4_194_304)
        val salt=ContentProtection.random(32); val nonce=ContentProtection.random(12); val key=ContentProtection.derive(userKey,salt,"saatva-backup-v2")
        // The two trailing empty arrays are left empty here. The signature is computed over this
        // manifest's JSON, and restore rebuilds the same form by blanking the signature.
        val manifest=BackupManifest(2,Instant.fromEpochMilliseconds(now()),crypto.deviceId,"phase1-services-v2",SaatvaDatabase.Schema.version,salt,listOf(BackupFileEntry("snapshot.json",plain.size.toLong(),ContentProtection.hash(plain))),ByteArray(0),ByteArray(0))
        val signature=Signature.getInstance("Ed25519").run { initSign(keyPair.private); update(serviceJson.encodeToString(BackupManifest.serializer(),manifest).encodeToByteArray()); sign() }
        val signed=manifest.copy(signature=signature)
        try {
            // The signed manifest JSON is the associated data, so changing any manifest field,
            // including the signature, makes decryption fail.
            val sealed=ContentProtection.encrypt(key,nonce,serviceJson.encodeToString(BackupManifest.serializer(),signed).encodeToByteArray(),plain)
            // The stored payload is the 12-byte nonce followed by the sealed bytes minus their
            // last 16, which become the mac. The reference is recorded in state only after the
            // write returns.
            EncryptedBackup(signed,nonce+sealed.copyOfRange(0,sealed.size-16),sealed.copyOfRange(sealed.size-16,sealed.size)).let(blobs::write).also { reference -> state.transaction { it.backupReferences.add(reference) } }
        } finally {
            plain.fill(0); key.fill(0)
            // A failure to destroy the private key is ignored so it cannot replace the backup's
            // outcome.
            try { keyPair.private.destroy() } catch (_: Exception) {}
        }
    }

    suspend fun restore(reference: String, userKey: ByteArray): Result<Unit> = result {
        val account = trust.requireActive(crypto.deviceId).userId
        val encrypted = blobs.read(reference)
        val manifest = encrypted.manifest
        // Only the exact format, schema and app version written by create are accepted.
        require(manifest.version == 2 && manifest.schemaVersion == SaatvaDatabase.Schema.version && manifest.appVersion == "phase1-services-v2") { "Unsupported legacy backup/schema" }
        require(manifest.fileIndex.size == 1 && manifest.fileIndex.single().path == "snapshot.json" && manifest.encryptedKey.isEmpty() && manifest.salt.size == 32)
        // The smallest payload is 13 bytes: a 12-byte nonce plus at least one byte. The upper
        // bound allows 4,194,304 + 12 = 4,194,316 bytes at most, matching create's cap plus the
        // nonce.
        require(encrypted.payload.size >= 13 && encrypted.payload.size < 4_194_317 && encrypted.mac.size == 16)
        // The nonce is split back off the payload, and the mac is re-appended, before decrypting
        // with the manifest JSON as associated data.
        val plain = ContentProtection.derive(userKey, manifest.salt, "saatva-backup-v2").let { key ->
            try { ContentProtection.decrypt(key, encrypted.payload.copyOfRange(0, 12), serviceJson.encodeToString(BackupManifest.serializer(), manifest).encodeToByteArray(), encrypted.payload.copyOfRange(12, encrypted.payload.size) + encrypted.mac) } finally { key.fill(0) }
        }
        val snapshot: BackupData
        try {
            val entry = manifest.fileIndex.single()
            // MessageDigest.isEqual compares the hashes in constant time.
            require(entry.size == plain.size.toLong() && MessageDigest.isEqual(entry.sha256, ContentProtection.hash(plain)))
            // Any parse error is reported as an invalid payload.
            snapshot = try { serviceJson.decodeFromString(BackupData.serializer(), plain.decodeToString()) } catch (_: Exception) { throw IllegalArgumentException("Invalid service payload") }
        } finally { plain.fill(0) }
        // A snapshot from another account is rejected even if it decrypts.
        require(snapshot.format == 2 && snapshot.account == account)
        require(snapshot.messages.none { it.plaintextCache != null })
        require(snapshot.privateState.selfMessages.size <= 10_000)
        snapshot.privateState.selfMessages.forEach { (id, value) -> require(id == value.id && value.account == account && value.text.isNotBlank() && value.text.length <= 4_000) }
        require(snapshot.signingPublicKey.size <= 128 && manifest.signature.size == 64)
        // The manifest is checked against the public key carried in the decrypted snapshot, with
        // its signature blanked exactly as it was when create signed it.
        Signature.getInstance("Ed25519").run { initVerify(KeyFactory.getInstance("Ed25519").generatePublic(X509EncodedKeySpec(snapshot.signingPublicKey))); update(serviceJson.encodeToString(BackupManifest.serializer(), manifest.copy(signature = ByteArray(0))).encodeToByteArray()); require(verify(manifest.signature)) }
        require(snapshot.privateState.deletions.values.all { it.account == account })
        // With no progress row, the target must have no conversations, contacts or calls, and the
        // reference is recorded. With a row, only the same reference may resume.
        database.saatvaDatabaseQueries.restoreProgress().executeAsOneOrNull().let { progress ->
            if (progress == null) {
                val empty = repositories.getAll().getOrThrow().isEmpty() && repositories.getAllContacts().getOrThrow().isEmpty() && repositories.getAllCalls().getOrThrow().isEmpty()
                require(empty) { "Restore requires an empty data target" }
                database.saatvaDatabaseQueries.startRestore(reference)
            } else require(progress.reference == reference) { "Resume the pending restore first" }
            // The SQL rows are skipped entirely once a previous attempt marked them complete.
            // runBlocking lets the repository calls run inside the synchronous transaction block.
            if (progress?.sql_complete != 1L) database.transaction {
                runBlocking {
                    val q = database.saatvaDatabaseQueries
                    snapshot.users.forEach { q.restoreUser(it.id, it.hash, it.name) }
                    // Devices already present are left untouched.
                    snapshot.devices.forEach { if (repositories.getById(it.deviceId).getOrThrow() == null) repositories.insert(it).getOrThrow() }
                    // This device is added to the account's own participant entry. lastMessageId
                    // is cleared because no messages exist yet.
                    snapshot.conversations.forEach { c ->
                        repositories.insert(c.copy(participants = c.participants.map { participant ->
                            if (participant.userId == account) participant.copy(deviceIds = (participant.deviceIds + crypto.deviceId).distinct()) else participant
                        }, lastMessageId = null)).getOrThrow()
                    }
                    // Insert every message first, then attach reply pointers once both endpoints exist.
                    snapshot.messages.sortedWith(compareBy<Message> { it.sentAt }.thenBy { it.messageId.value }).forEach {
                        // Deletion marks are cleared here and reapplied later through
                        // projectDeletion.
                        repositories.insert(it.copy(deletedAt = null)).getOrThrow()
                    }
                    snapshot.messages.filter { it.replyTo != null }.forEach { repositories.update(it).getOrThrow() }
                    snapshot.contacts.forEach { repositories.insert(it).getOrThrow() }
                    snapshot.calls.forEach { repositories.insert(it).getOrThrow() }
                    snapshot.media.forEach { repositories.insert(it).getOrThrow() }
                    // This second pass restores lastMessageId now that the messages exist.
                    snapshot.conversations.forEach { c -> repositories.update(c.copy(participants = c.participants.map { participant ->
                        if (participant.userId == account) participant.copy(deviceIds = (participant.deviceIds + crypto.deviceId).distinct()) else participant
                    })).getOrThrow() }
                    snapshot.expiry.forEach { q.putMessageExpiry(it.message, it.peer, it.at); if (it.expiredAt != null) q.markMessageExpired(it.expiredAt, it.message) }
                    // Marks the SQL stage done so a resumed restore skips the transaction.
                    q.completeRestoreSql()
                }
            }
        }
        // putAll overwrites local entries that share a key with the snapshot. The search state is
        // cleared rather than restored.
        state.transaction { s ->
            snapshot.privateState.deletions.values.forEach { mergeDeletion(s, it) }
            s.groupMessages.putAll(snapshot.privateState.groupMessages)
            s.groupViews.putAll(snapshot.privateState.groupViews)
            s.communities.putAll(snapshot.privateState.communities)
            s.attachments.putAll(snapshot.privateState.attachments)
            s.recordings.putAll(snapshot.privateState.recordings)
            s.reminders.putAll(snapshot.privateState.reminders)
            s.restoredMessages.putAll(snapshot.privateState.restoredMessages)
            s.selfMessages.putAll(snapshot.privateState.selfMessages)
            s.search.clear()
        }
        // Every deletion now in state is projected, including ones held locally before the
        // restore.
        state.transaction { it.deletions.values.toList() }.forEach { projectDeletion(database, state, crypto, it) }
        // The progress row is finished only after all stages succeed. An earlier failure leaves it
        // pending for a resume with the same reference.
        database.saatvaDatabaseQueries.finishRestore()
        onRestored()
    }
}

/**
 * format defaults to 2, the only value restore accepts.
 */
@Serializable
private data class BackupData(
    val format: Int = 2,
    val account: UserId,
    val users: List<BackupUser>,
    val devices: List<Device>,
    val conversations: List<Conversation>,
    val messages: List<Message>,
    val contacts: List<Contact>,
    val calls: List<Call>,
    val media: List<MediaRef>,
    val privateState: LocalServiceState,
    val expiry: List<BackupExpiry>,
    val signingPublicKey: ByteArray
)

@Serializable
private data class BackupUser(val id: String, val hash: String, val name: String)

/**
 * Each entry maps to putMessageExpiry, and expiredAt is applied only when present.
 */
@Serializable
private data class BackupExpiry(val message: String, val peer: String, val at: Long, val expiredAt: Long?)
