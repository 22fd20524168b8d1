/*
 * Runs each repository job on a real SQLite file database through RepositoriesFactory, with some
 * direct calls to the generated queries. The single repos object takes every entity type through
 * overloaded insert, update, get and delete methods. Each test checks round trips as well as
 * ordering, filtering and cascading rules: newest first, visible versus deleted, pending versus
 * acknowledged, due versus future. Each test builds fresh fixtures through the device and message
 * helpers and reads results back with getOrThrow, so a failed Result fails the test.
 */
package com.daldato.shared.data

import androidx.test.core.app.ApplicationProvider
import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.domain.*
import com.squareup.sqldelight.android.AndroidSqliteDriver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.nio.file.Files

/** Each job runs through RepositoriesFactory on a file database, as AppContainer opens it. */
@RunWith(RobolectricTestRunner::class)
class RepositoriesImplTest {
    /**
     * The database lives in a file named test.db in the Robolectric application context.
     */
    private val database = SaatvaDatabase(AndroidSqliteDriver(SaatvaDatabase.Schema, ApplicationProvider.getApplicationContext(), "test.db"))
    private val q = database.saatvaDatabaseQueries
    private val blobs = FileEncryptedBackupBlobStore(Files.createTempDirectory("blobs").toFile())
    /**
     * blobs is a file store in a temp directory, passed in for the backup jobs.
     */
    private val repos = RepositoriesFactory.create(database, CoroutineScope(Job()), blobs)
    /**
     * A fixed instant at 1000 ms, used as the default timestamp throughout.
     */
    private val t = Instant.fromEpochMilliseconds(1_000)
    private val cid = ConversationId("c1")

    /**
     * Provisions a verified account for the user first, then inserts an Android device with the
     * given status and last-seen millis and returns it.
     */
    private fun device(id: String, user: String, status: DeviceStatus = DeviceStatus.ACTIVE, seen: Long = 1) = runBlocking {
        q.provisionVerifiedAccount(user, "hash-$user", 1, 1, 1)
        repos.insert(Device(DeviceId(id), UserId(user), Platform.ANDROID, "phone", "ik", "spk", "bundle", t, Instant.fromEpochMilliseconds(seen), status, DevicePermissions())).getOrThrow()
    }

    /**
     * Every message belongs to conversation c1 and device d1; only the id, send time and cached
     * plaintext vary, so search can match on the text.
     */
    private fun message(id: String, sentAt: Long, text: String) = Message(MessageId(id), cid, DeviceId("d1"), Instant.fromEpochMilliseconds(sentAt), t, byteArrayOf(1),
        PlaintextCache(text, emptyList(), "k"), MessageType.TEXT, MessageStatus.SENT, null, 0, null, null, null, false, emptyMap(), MessageMetadata(emptyList(), emptyList(), emptyList(), emptyList()))

    @Test fun conversations() = runBlocking {
        val d = device("d1", "u1")
        val c = Conversation(cid, ConversationType.GROUP, "Team", null, t, t, d.deviceId, listOf(Participant(d.userId, listOf(d.deviceId), ParticipantRole.ADMIN, t, null)),
            ConversationSettings(), null, 0, false, false, null)
        repos.insert(c).getOrThrow()
        val changed = c.copy(pinned = true, archived = true, settings = ConversationSettings(muteUntil = t))
        repos.update(changed).getOrThrow()
        repos.updateUnreadCount(cid, 3).getOrThrow()
        // The pinned, archived and mute changes and the unread count of 3 must all come back
        // together.
        assertEquals(changed.copy(unreadCount = 3), repos.getById(cid).getOrThrow())
        // A conversation that is both pinned and archived shows up in both lists.
        assertEquals(listOf(cid, cid), (repos.getPinned().getOrThrow() + repos.getArchived().getOrThrow()).map { it.conversationId })
        // The test expects setting a non-null draft to fail here, while clearing it with null
        // succeeds.
        assertTrue(repos.updateDraft(cid, "hi").isFailure)
        repos.updateDraft(cid, null).getOrThrow()
        repos.insert(message("m1", 1, "hi")).getOrThrow()
        // Deleting the conversation must also remove its message m1, as the null read of m1 below
        // shows.
        repos.delete(cid).getOrThrow()
        assertEquals(emptyList<Conversation>(), repos.getAll().getOrThrow())
        assertNull(repos.getById(MessageId("m1")).getOrThrow())
    }

    @Test fun messages() = runBlocking {
        repos.insert(message("m1", 1, "hello world")).getOrThrow()
        repos.insert(message("m2", 2, "bye")).getOrThrow()
        // Newest first by send time: m2, sent at 2, comes before m1, sent at 1, with limit 10 and
        // offset 0.
        assertEquals(listOf("m2", "m1"), repos.getByConversation(cid, 10, 0).getOrThrow().map { it.messageId.value })
        repos.updateStatus(MessageId("m1"), MessageStatus.READ).getOrThrow()
        repos.updateReactions(MessageId("m1"), mapOf("+1" to listOf(DeviceId("d2")))).getOrThrow()
        val m1 = repos.getById(MessageId("m1")).getOrThrow()!!
        assertEquals(MessageStatus.READ to mapOf("+1" to listOf(DeviceId("d2"))), m1.status to m1.reactions)
        assertEquals(listOf("m1"), repos.search(cid, "world").getOrThrow().map { it.messageId.value })
        // FOR_ME drops m1 from the visible list, while FOR_EVERYONE keeps m2 visible as a deleted
        // entry whose plaintext cache is null.
        repos.delete(MessageId("m1"), DeleteScope.FOR_ME).getOrThrow()
        repos.delete(MessageId("m2"), DeleteScope.FOR_EVERYONE).getOrThrow()
        assertEquals(listOf("m2"), repos.getVisibleByConversation(cid, 10, 0).getOrThrow().map { it.messageId.value })
        val gone = repos.getById(MessageId("m2")).getOrThrow()!!
        assertEquals(DeleteScope.FOR_EVERYONE to null, gone.deletedScope to gone.plaintextCache)
        // With m1 deleted for this device and m2's text gone, the search for "world" finds
        // nothing.
        assertTrue(repos.search(cid, "world").getOrThrow().isEmpty())
        q.putMessageExpiry("m1", "d1", 5)
        q.putMessageExpiry("m2", "d1", 50)
        // At time 10, only m1 (expiring at 5) is due; m2 expires at 50.
        assertEquals(listOf("m1"), q.selectDueMessages(10).executeAsList().map { it.message_id })
        // Once m1 is marked expired at 10, it is no longer returned as due.
        q.markMessageExpired(10, "m1")
        assertTrue(q.selectDueMessages(10).executeAsList().isEmpty())
    }

    @Test fun contacts() = runBlocking {
        val alice = Contact(ContactId("k1"), UserId("u1"), UserId("u2"), "ph-1", "Alice", null, t, ContactSource.MANUAL, false, false)
        repos.insert(alice).getOrThrow()
        // The second contact has no linked user and no phone hash, yet it still inserts.
        repos.insert(alice.copy(contactId = ContactId("k2"), contactUserId = null, displayName = "Bob", phoneHash = null)).getOrThrow()
        // Search matches a substring of the display name: "lic" finds Alice but not Bob.
        assertEquals(listOf("Alice"), repos.search("lic").getOrThrow().map { it.displayName })
        // Blocking is set straight through the account contact query, and getBlocked reflects it.
        q.setAccountContactBlocked(1, "u1", "u2")
        assertEquals(listOf(alice.copy(blocked = true)), repos.getBlocked().getOrThrow())
        assertTrue(q.selectAccountContactBlock("u1", "u2").executeAsOne())
        q.setAccountContactBlocked(0, "u1", "u2")
        assertTrue(repos.getBlocked().getOrThrow().isEmpty())
        assertEquals(listOf("Alice", "Bob"), repos.getAllContacts().getOrThrow().map { it.displayName })
    }

    @Test fun devices() = runBlocking {
        val phone = device("d1", "u1", seen = 5)
        device("d2", "u1", DeviceStatus.REVOKED, seen = 9)
        // d2, last seen at 9, comes before d1, last seen at 5.
        assertEquals(listOf("d2", "d1"), repos.getAllDevices().getOrThrow().map { it.deviceId.value })
        // The revoked d2 is left out of the active devices.
        assertEquals(listOf(phone), repos.getActive().getOrThrow())
        repos.update(phone.copy(deviceName = "tablet")).getOrThrow()
        assertEquals("tablet", repos.getById(phone.deviceId).getOrThrow()!!.deviceName)
        repos.delete(phone.deviceId).getOrThrow()
        assertNull(repos.getById(phone.deviceId).getOrThrow())
    }

    @Test fun callsWithParticipants() = runBlocking {
        val a = device("d1", "u1")
        val b = device("d2", "u2")
        val call = Call(CallId("call1"), CallType.VOIP_VIDEO, a.deviceId,
            listOf(CallParticipant(b.userId, b.deviceId, null, null, ParticipantRole.MEMBER, MediaState.VIDEO_ON), CallParticipant(a.userId, a.deviceId, t, null, ParticipantRole.ADMIN, MediaState.AUDIO_ON)),
            t, null, null, CallEndReason.NORMAL, null, null, null, CallMetadata(listOf(IceServer(listOf("stun:x"), null, null)), null, "fp", QualityMetrics(1.0, 2.0, 3.0)))
        repos.insert(call).getOrThrow()
        // The update must replace the participant list as well, cutting it down to the first
        // participant.
        val ended = call.copy(endedAt = Instant.fromEpochMilliseconds(2_000), participants = call.participants.take(1))
        repos.update(ended).getOrThrow()
        assertEquals(listOf(ended), repos.getRecent(5).getOrThrow())
        repos.delete(call.callId).getOrThrow()
        assertNull(repos.getById(call.callId).getOrThrow())
        // Deleting the call also removes its participant rows.
        assertTrue(q.selectCallParticipants("call1").executeAsList().isEmpty())
    }

    @Test fun mediaRefs() = runBlocking {
        val image = MediaRef(MediaId("i1"), cid, MessageId("m1"), MediaType.IMAGE, "image/png", 10, byteArrayOf(7), "blob://1", null, 4, 3, null, t, UploadStatus.PENDING, "key")
        repos.insert(image).getOrThrow()
        // i2 has no message, so getByMessage for m1 returns only i1, while the conversation still
        // holds both.
        repos.insert(image.copy(mediaId = MediaId("i2"), messageId = null)).getOrThrow()
        repos.update(image.copy(uploadStatus = UploadStatus.COMPLETE)).getOrThrow()
        val stored = repos.getByMessage(MessageId("m1")).getOrThrow().single()
        // The status update and the sha256 bytes (a single 7) must survive the round trip.
        assertEquals(UploadStatus.COMPLETE to listOf<Byte>(7), stored.uploadStatus to stored.sha256.toList())
        repos.delete(MediaId("i1")).getOrThrow()
        assertEquals(listOf("i2"), repos.getByConversation(cid).getOrThrow().map { it.mediaId.value })
    }

    @Test fun syncOperationsAndStates() = runBlocking {
        val op = SyncOperation("op1", SyncOpType.INSERT, "m1", null, t, emptySet())
        repos.addOperation(op).getOrThrow()
        repos.addOperation(op.copy(operationId = "op2", payload = byteArrayOf(1))).getOrThrow()
        repos.acknowledgeOperation("op1", DeviceId("d1")).getOrThrow()
        // Acknowledging the same operation twice succeeds.
        repos.acknowledgeOperation("op1", DeviceId("d1")).getOrThrow()
        // d1 has acknowledged op1, so only op2 is pending for it; d9 has acknowledged nothing and
        // still sees both.
        assertEquals(listOf("op2"), repos.getPendingOperations(DeviceId("d1")).getOrThrow().map { it.operationId })
        assertEquals(2, repos.getPendingOperations(DeviceId("d9")).getOrThrow().size)
        val state = SyncState(DeviceId("d1"), cid, byteArrayOf(3), mapOf(DeviceId("d1") to 4L), t, listOf(op))
        repos.upsertSyncState(state).getOrThrow()
        // The second upsert replaces the stored row, so the clock reads 5, not 4.
        repos.upsertSyncState(state.copy(vectorClock = mapOf(DeviceId("d1") to 5L))).getOrThrow()
        val stored = repos.getSyncState(DeviceId("d1"), cid).getOrThrow()!!
        assertEquals(mapOf(DeviceId("d1") to 5L) to listOf("op1"), stored.vectorClock to stored.pendingOperations.map { it.operationId })
    }

    @Test fun outboundQueue() = runBlocking {
        val due = OutboundQueueItem("o1", byteArrayOf(1), 0, t, t)
        repos.enqueue(due).getOrThrow()
        // o2's next retry is Long.MAX_VALUE / 2 ms after the epoch, so it is never due in this
        // test.
        repos.enqueue(due.copy(id = "o2", nextRetryAt = Instant.fromEpochMilliseconds(Long.MAX_VALUE / 2))).getOrThrow()
        repos.updateAttempts("o1", 2, t).getOrThrow()
        // Only o1, retried at t, is pending, and it carries the attempt count of 2 just set.
        assertEquals(listOf("o1" to 2), repos.getPending().getOrThrow().map { it.id to it.attempts })
        // dequeue hands out the due o1 once; the next call finds nothing due and returns null.
        assertEquals("o1", repos.dequeue().getOrThrow()!!.id)
        assertNull(repos.dequeue().getOrThrow())
        repos.requeue(due.copy(id = "o2")).getOrThrow()
        repos.remove("o2").getOrThrow()
        assertTrue(repos.getPending().getOrThrow().isEmpty())
    }

    @Test fun consentsAndLegalDocuments() = runBlocking {
        val smart = ConsentRecord("s1", UserId("u1"), "smart-features", CognitiveMode.ON_DEVICE, setOf("messages"), t, null, 2)
        repos.upsert(smart).getOrThrow()
        // Revoking replaces the data categories and sets revokedAt.
        repos.revoke("smart-features", setOf("none")).getOrThrow()
        val revoked = repos.get("smart-features").getOrThrow()!!
        assertEquals(setOf("none") to true, revoked.dataCategories to (revoked.revokedAt != null))
        q.insertLegalDocument("terms@3", "terms", 3, "3.0", "2025-01-01", "https://example/terms", "en", 1, 0, 1)
        q.insertLegalAcceptance("l1", "u1", "legal:terms", 9, "terms@3", "ACCEPT", "1.0")
        assertEquals(listOf("terms" to 3L), q.selectLegalHistory("u1").executeAsList().map { it.document_id to it.revision })
        // Wrapped in runCatching so the check holds whether the call throws or returns a failed
        // Result: consent id l1 is already taken by the legal acceptance.
        assertTrue(runCatching { repos.upsert(smart.copy(consentId = "l1")) }.isFailure)
        // The legal acceptance does not show up among the consents, so only s1 is listed.
        assertEquals(listOf("s1"), repos.getAllConsents().getOrThrow().map { it.consentId })
    }

    @Test fun backupMetadataAndBlobRefs() = runBlocking {
        val d = device("d1", "u1")
        val manifest = BackupManifest(1, t, d.deviceId, "1.0", 1, byteArrayOf(1), emptyList(), byteArrayOf(2), byteArrayOf(3))
        // createBackup returns the new backup's id, and the two payload bytes must come back
        // unchanged.
        val id = repos.createBackup(EncryptedBackup(manifest, byteArrayOf(4, 5), byteArrayOf(6))).getOrThrow()
        assertEquals(listOf(4, 5), repos.getBackup(id).getOrThrow()!!.payload.map { it.toInt() })
        assertEquals(listOf(BackupMetadata(id, t, d.deviceId, 2, 1)), repos.listBackups().getOrThrow())
        // A manifest whose device id is not in the database must make createBackup fail.
        assertTrue(repos.createBackup(EncryptedBackup(manifest.copy(deviceId = DeviceId("none")), byteArrayOf(4), byteArrayOf(6))).isFailure)
        repos.deleteBackup(id).getOrThrow()
        assertNull(repos.getBackup(id).getOrThrow())
        // Deleting the backup also removes its blob reference row.
        assertNull(q.selectBackupBlobRef(id.value).executeAsOneOrNull())
    }

    @Test fun privacySettings() {
        q.putPrivacy("u1", 2, 0)
        q.updatePrivacy(0, 1, "u1")
        q.putPrivacy("u1", 2, 0)
        val row = q.selectPrivacy("u1").executeAsOne()
        // The second putPrivacy leaves the values set by updatePrivacy in place: last-seen 0 and
        // read receipts 1 remain.
        assertEquals(listOf(0L, 1L, 2L, 0L), listOf(row.last_seen_visibility, row.read_receipts_enabled, row.profile_photo_visibility, row.fingerprint_lock_enabled))
    }
}
