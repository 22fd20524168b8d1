/*
 * Seeds a database with two verified accounts and their devices, a contact naming u2 Alice, and
 * one one-to-one chat. It exposes the repositories, a coroutine scope, and a sender that writes
 * straight to the repositories. Every change made through the sender increments revision, the same
 * flow the sender exposes as changes. conversation and message build domain objects around the
 * fixed chat id, for tests to insert or update.
 */
package com.daldato.ui.chats

import androidx.test.core.app.ApplicationProvider
import com.daldato.shared.data.RepositoriesFactory
import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.domain.*
import com.daldato.ui.viewmodel.SecureMessageSender
import com.squareup.sqldelight.android.AndroidSqliteDriver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

/**
 * A database holding me (u1/d1), Alice (u2/d2) as a contact, and our one-to-one chat [cid]. The
 * sender stores what it sends, as the runtime does once a message has gone out.
 */
class ChatFixture {
    /**
     * A null database name makes the driver open an in-memory database, so each fixture starts
     * empty.
     */
    val database = SaatvaDatabase(AndroidSqliteDriver(SaatvaDatabase.Schema, ApplicationProvider.getApplicationContext(), null))
    /**
     * Unconfined runs started coroutines on the caller's thread until their first suspension.
     */
    val scope = CoroutineScope(Dispatchers.Unconfined)
    val repos = RepositoriesFactory.create(database, scope, null)
    val me = DeviceId("d1")
    val cid = ConversationId("c1")
    /**
     * Seeded rows use this fixed instant; messages built by message() take the current time
     * instead.
     */
    private val t = Instant.fromEpochMilliseconds(1_000)

    /** One revision for every change, as the runtime keeps it. */
    val revision = MutableStateFlow(0L)
    val sender = object : SecureMessageSender {
        override val changes = revision
        override suspend fun sendText(conversationId: ConversationId, text: String, replyTo: MessageId?) =
            repos.insert(message(MessageId.generate().value, me, text, replyTo).copy(conversationId = conversationId)).also { revision.value++ }
        override suspend fun deleteMessage(id: MessageId, scope: DeleteScope) = repos.delete(id, scope).also { revision.value++ }
    }

    /**
     * runBlocking finishes seeding before any test touches the fixture; getOrThrow makes any
     * failed insert fail construction.
     */
    init { runBlocking {
        val q = database.saatvaDatabaseQueries
        for ((user, device) in listOf("u1" to "d1", "u2" to "d2")) {
            // Each user's account is provisioned before that user's device row is inserted.
            q.provisionVerifiedAccount(user, "hash-$user", 1, 1, 1)
            repos.insert(Device(DeviceId(device), UserId(user), Platform.ANDROID, "phone", "ik", "spk", "b", t, t, DeviceStatus.ACTIVE, DevicePermissions())).getOrThrow()
        }
        repos.insert(Contact(ContactId("k2"), UserId("u1"), UserId("u2"), null, "Alice", null, t, ContactSource.MANUAL, false, false)).getOrThrow()
        repos.insert(conversation(ConversationType.ONE_TO_ONE, null)).getOrThrow()
    } }

    /**
     * Me (d1) is the creator; u1 is an admin on device d1 and u2 a member on device d2.
     */
    fun conversation(type: ConversationType, title: String?, timer: Int? = null) = Conversation(
        cid, type, title, null, t, t, me,
        listOf(Participant(UserId("u1"), listOf(me), ParticipantRole.ADMIN, t, null), Participant(UserId("u2"), listOf(DeviceId("d2")), ParticipantRole.MEMBER, t, null)),
        ConversationSettings(disappearingTimerSeconds = timer), null, 0, false, false, null,
    )

    /**
     * The readable text lives in the PlaintextCache, which is what the tests read back; the status
     * is always SENT.
     */
    fun message(id: String, from: DeviceId, text: String, replyTo: MessageId? = null) = Message(
        MessageId(id), cid, from, Clock.System.now(), Clock.System.now(), byteArrayOf(1), PlaintextCache(text, emptyList(), "k"),
        MessageType.TEXT, MessageStatus.SENT, replyTo, 0, null, null, null, false, emptyMap(), MessageMetadata(emptyList(), emptyList(), emptyList(), emptyList()),
    )
}
