/*
 * Checks two parts of the calls screen on a 400 by 900 dp display. A call stored in a fresh
 * in-memory database must show in the history and open to its details, and a number keyed on the
 * keypad must start the system dialer. The history test builds accounts, devices, a contact and
 * one finished call through the repositories. It then shows the list or the details depending on
 * which call id is open.
 */
package com.daldato.ui.calls

import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.daldato.shared.data.FileEncryptedBackupBlobStore
import com.daldato.shared.data.RepositoriesFactory
import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.domain.Call
import com.daldato.shared.domain.CallEndReason
import com.daldato.shared.domain.CallId
import com.daldato.shared.domain.CallMetadata
import com.daldato.shared.domain.CallParticipant
import com.daldato.shared.domain.CallType
import com.daldato.shared.domain.Contact
import com.daldato.shared.domain.ContactId
import com.daldato.shared.domain.ContactSource
import com.daldato.shared.domain.Device
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.DevicePermissions
import com.daldato.shared.domain.DeviceStatus
import com.daldato.shared.domain.MediaState
import com.daldato.shared.domain.ParticipantRole
import com.daldato.shared.domain.Platform
import com.daldato.shared.domain.UserId
import com.daldato.ui.format.UiFormat
import com.daldato.ui.theme.SaatvaTheme
import com.daldato.ui.viewmodel.CallsViewModel
import com.squareup.sqldelight.android.AndroidSqliteDriver
import java.nio.file.Files
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Instant
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@Config(qualifiers = "w400dp-h900dp")
@RunWith(RobolectricTestRunner::class)
class CallsScreenTest {
    @get:Rule val compose = createComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test fun historyListsACallAndOpensIt() = runBlocking {
        val database = SaatvaDatabase(AndroidSqliteDriver(SaatvaDatabase.Schema, app, null))
        val repositories = RepositoriesFactory.create(database, CoroutineScope(Job()), FileEncryptedBackupBlobStore(Files.createTempDirectory("blobs").toFile()))
        val at = Instant.fromEpochMilliseconds(1_700_000_000_000)
        // Each name gets an account and a device. The map keeps what insert returns, which
        // supplies userId and deviceId for me and bob.
        val (me, bob) = listOf("me", "bob").map { name ->
            database.saatvaDatabaseQueries.provisionVerifiedAccount("user-$name", "hash-$name", 1, 1, 1)
            repositories.insert(Device(DeviceId("device-$name"), UserId("user-$name"), Platform.ANDROID, name, "ik", "spk", "bundle", at, at, DeviceStatus.ACTIVE, DevicePermissions())).getOrThrow()
        }
        // The contact's name, Bob, is the text the history row shows and the test clicks.
        repositories.insert(Contact(ContactId("c-bob"), me.userId, bob.userId, null, "Bob", null, at, ContactSource.MANUAL, false, false)).getOrThrow()
        val participants = listOf(me, bob).map { CallParticipant(it.userId, it.deviceId, at, at, ParticipantRole.MEMBER, MediaState.AUDIO_ON) }
        // The call runs from at until 60,000 ms later, which is the duration the details must
        // show. Its device is me's, the same device the view model is given.
        repositories.insert(Call(CallId("call-1"), CallType.VOIP_AUDIO, me.deviceId, participants, at, at, Instant.fromEpochMilliseconds(1_700_000_060_000),
            CallEndReason.NORMAL, null, null, null, CallMetadata(emptyList(), null, "", null))).getOrThrow()
        val vm = CallsViewModel(repositories, me.deviceId, CoroutineScope(Job()))
        compose.setContent {
            val items by vm.items.collectAsState()
            // Null shows the history and a call id shows that call's details; going back sets it
            // to null again.
            var open by remember { mutableStateOf<CallId?>(null) }
            SaatvaTheme {
                val item = items.firstOrNull { it.callId == open }
                // If the open id has no matching item yet, the list stays on screen.
                if (item == null) CallsHome(items, false, null, open, { open = it }, null, {}, {}, showKeypadTab = true)
                else CallRecordDetails(checkNotNull(vm.findCall(item.callId)), item, { open = null }, {}, null)
            }
        }
        // Items load through the view model's scope, so the test waits up to 5 s before clicking.
        compose.waitUntil(5_000) { vm.items.value.isNotEmpty() }
        compose.onNodeWithText("Bob").performClick()
        compose.onNodeWithText("Participants").assertExists()
        compose.onNodeWithText("Outgoing call").assertExists()
        // The expected text comes from UiFormat.duration, so the check follows whatever format
        // that produces.
        compose.onNodeWithText(UiFormat.duration(60_000)).assertExists()
        // Makes the runBlocking block end in Unit, so the test method returns Unit as JUnit needs,
        // not the last assertion's result.
        Unit
    }

    @Test fun aNumberDialledOnTheKeypadOpensThePhoneDialer() {
        // Only this test reports telephony on the shadow package manager.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true)
        compose.setContent {
            CompositionLocalProvider(LocalCallLauncher provides AndroidCallLauncher(app)) { SaatvaTheme { KeypadCallPanel(onNotice = {}) } }
        }
        "07911123456".forEach { compose.onNodeWithContentDescription(it.toString()).performClick() }
        compose.onNodeWithText("Mobile call").performClick()
        // Robolectric records the intent instead of starting the dialer.
        val dial = shadowOf(app).nextStartedActivity
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        assertEquals(Intent.ACTION_DIAL to "tel:07911123456", dial.action to dial.data.toString())
    }
}
