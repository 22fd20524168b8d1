/*
 * Checks that RuntimeNotifications posts a system notice for a stored message, for a contact's
 * message while the activity is in the background, and for a ringing call. The first test writes a
 * message and a conversation to an in-memory database and bumps the revision flow. The second runs
 * the whole app while a second account sends over the backend. The third supplies an AppCalls
 * whose current call is ringing. posted waits for the notice and checks that tapping it targets
 * MainActivity.
 */
package com.daldato.ui.notifications

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ApplicationProvider
import com.daldato.shared.data.FileEncryptedBackupBlobStore
import com.daldato.shared.data.RepositoriesFactory
import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.domain.*
import com.daldato.ui.calls.AppCallSnapshot
import com.daldato.ui.calls.AppCallStage
import com.daldato.ui.calls.AppCalls
import com.daldato.ui.communities.StandInAccount
import com.daldato.ui.communities.befriend
import com.daldato.ui.launchMainActivity
import com.daldato.ui.onboarding.onboard
import com.daldato.ui.onboarding.startStandIn
import com.squareup.sqldelight.android.AndroidSqliteDriver
import java.nio.file.Files
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Clock
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** With the app in the background, RuntimeNotifications posts what arrives; each notice opens MainActivity. */
@RunWith(RobolectricTestRunner::class)
class RuntimeNotificationsTest {
    @get:Rule val compose = createComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val repos = RepositoriesFactory.create(
        SaatvaDatabase(AndroidSqliteDriver(SaatvaDatabase.Schema, app, null)), CoroutineScope(Job()),
        FileEncryptedBackupBlobStore(Files.createTempDirectory("blobs").toFile()),
    )
    /**
     * Passed as the change signal. Assigning a new value prompts RuntimeNotifications to read the
     * repositories again.
     */
    private val revision = MutableStateFlow(0L)

    /**
     * Posting notifications needs this permission on newer Android versions, so it is granted
     * before each test.
     */
    @Before fun allow() = shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)

    /** Waits for the one notice posted and checks that tapping it opens MainActivity. */
    private fun posted(): Notification {
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The second test waits on a message sent over the backend, hence the long limit. single()
        // then fails if more than one notice was posted.
        compose.waitUntil(60_000) { manager.activeNotifications.isNotEmpty() }
        val notice = manager.activeNotifications.single().notification
        // shadowOf on the PendingIntent exposes the intent it wraps, so its target class can be
        // compared.
        assertEquals("com.daldato.ui.MainActivity", shadowOf(notice.contentIntent).savedIntent.component?.className)
        return notice
    }

    @Test fun anIncomingMessageIsNotified() {
        // Composed before any data exists, so a notice can only follow the later revision change.
        compose.setContent { RuntimeNotifications(revision, repos, { emptySet() }, null, null, false, AndroidNotifier(app)) }
        val now = Clock.System.now()
        val id = ConversationId("c1")
        val message = Message(MessageId("m1"), id, DeviceId("d2"), now + 1.minutes, now, byteArrayOf(1), PlaintextCache("hi", emptyList(), "k"),
            MessageType.TEXT, MessageStatus.DELIVERED, null, 0, null, null, null, false, emptyMap(), MessageMetadata(emptyList(), emptyList(), emptyList(), emptyList()))
        runBlocking {
            // Both rows must be stored before the revision changes, or the notice would have no
            // conversation to take its title from.
            repos.insert(message).getOrThrow()
            repos.insert(Conversation(id, ConversationType.GROUP, "Team", null, now, now, DeviceId("d2"), emptyList(), ConversationSettings(), message.messageId, 1, false, false, null)).getOrThrow()
        }
        // Moving the revision from 0 to 1 is the trigger; without it the new rows are never read.
        revision.value = 1
        // For this group conversation the notice title is the conversation's name.
        assertEquals("Team", posted().extras.getString(Notification.EXTRA_TITLE))
    }

    /** From MainActivity, moved to the background: a contact's message is received and notified. */
    @Test fun aContactsMessageIsNotifiedFromMainActivity() {
        val standIn = startStandIn()
        val ravi = StandInAccount(standIn)
        val activity = launchMainActivity()
        try {
            compose.onboard(standIn)
            // Only the first component is used: the conversation shared with the other account.
            val (chat) = compose.befriend(ravi)
            // CREATED leaves the activity stopped but not destroyed, so the app is off screen when
            // the message arrives.
            activity.moveToState(Lifecycle.State.CREATED)
            runBlocking { ravi.runtime.sendText(chat, "are you free").getOrThrow() }
            // For this one-to-one chat the title is expected to be the sending account's email.
            assertEquals(ravi.email, posted().extras.getString(Notification.EXTRA_TITLE))
        } finally {
            activity.close()
            ravi.runtime.close()
            standIn.stop()
        }
    }

    @Test fun anIncomingCallIsNotified() {
        val calls = object : AppCalls {
            // The RINGING_IN stage is the call state this test expects to produce a notice.
            override val current = MutableStateFlow(AppCallSnapshot("r1", UserId("u2"), false, false, AppCallStage.RINGING_IN, 0, null, null, false, false))
            override val videoSupported = false
            override val self = UserId("u1")
            override suspend fun nameOf(user: UserId) = "Ravi"
            override fun start(user: UserId, video: Boolean) = false
            override fun dismiss() = Unit
            override fun accept() = Unit
            override fun reject() = Unit
            override fun end() = Unit
            override fun setMuted(muted: Boolean) = Unit
            override fun setCamera(on: Boolean) = Unit
        }
        // The revision is never bumped in this test, so the notice can only come from the calls
        // argument.
        compose.setContent { RuntimeNotifications(revision, repos, { emptySet() }, null, calls, false, AndroidNotifier(app)) }
        val notice = posted()
        assertEquals("Ravi", notice.extras.getString(Notification.EXTRA_TITLE))
        // The app's own icon, which Android requires of every notice.
        assertEquals(com.daldato.composeApp.R.drawable.daldato_symbol, notice.smallIcon.resId)
    }
}
