package com.daldato.ui.contacts

import android.Manifest
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.daldato.shared.data.FileEncryptedBackupBlobStore
import com.daldato.shared.data.RepositoriesFactory
import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.domain.Contact
import com.daldato.shared.domain.ContactId
import com.daldato.shared.domain.ContactSource
import com.daldato.shared.domain.UserId
import com.daldato.ui.theme.SaatvaTheme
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// A tall screen, so every row of the lists is composed.
@Config(qualifiers = "w400dp-h2000dp")
@RunWith(RobolectricTestRunner::class)
class ContactsScreenTest {
    @get:Rule val compose = createComposeRule()

    private val owner = UserId("0b6f1a52-2f6e-4f3c-9d55-1f1c1b7f0a01")
    private fun contact(name: String, user: String?, blocked: Boolean = false) = Contact(
        ContactId(name), owner, user?.let(::UserId), null, name, null, Instant.fromEpochMilliseconds(1_000), ContactSource.MANUAL, blocked, false,
    )
    private val toggled = mutableListOf<String>()
    private val callbacks = ContactsCallbacks({}, {}, { toggled += it.displayName }, {}, {})

    @Test fun contactsAreListedBySection() {
        compose.setContent {
            SaatvaTheme {
                ContactsListContent(
                    listOf(contact("Zoe", null), contact("Asha", "u-asha"), contact("Ravi", "u-ravi", blocked = true)),
                    isLoading = false, error = null, query = "", onQueryChange = {}, selectedId = null, callbacks = callbacks,
                )
            }
        }
        // On DaldaTo first, then phone contacts, then blocked ones.
        val order = listOf("On DaldaTo", "Asha", "Phone contacts", "Zoe", "Blocked contacts", "Ravi")
        val tops = order.map { compose.onAllNodesWithText(it)[0].fetchSemanticsNode().boundsInRoot.top }
        assertEquals(tops.sorted(), tops)
    }

    @Test fun blockAndUnblockAskFirst() {
        var shown by mutableStateOf(contact("Asha", "u-asha"))
        compose.setContent { SaatvaTheme { ContactDetailsContent(shown, hasConversation = true, onBack = {}, callbacks = callbacks, notice = null) } }
        compose.onNodeWithText("Block").performClick()
        assertEquals(emptyList<String>(), toggled)
        compose.onNodeWithText("Block Asha?", substring = true).assertExists()
        compose.onAllNodesWithText("Block").onLast().performClick()
        assertEquals(listOf("Asha"), toggled)

        shown = shown.copy(blocked = true)
        compose.onNodeWithText("Unblock").performClick()
        compose.onNodeWithText("Unblock Asha?").assertExists()
        compose.onAllNodesWithText("Unblock").onLast().performClick()
        assertEquals(listOf("Asha", "Asha"), toggled)
    }

    /** The device's contacts provider, holding one number. */
    class PhoneBook : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?) =
            MatrixCursor(projection).apply { addRow(arrayOf("Meera", "+44 7911 123456")) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    @Test fun phoneContactsAreSyncedFromTheDevice() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        Robolectric.setupContentProvider(PhoneBook::class.java, ContactsContract.AUTHORITY)
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        val database = SaatvaDatabase(AndroidSqliteDriver(SaatvaDatabase.Schema, app, null))
        database.saatvaDatabaseQueries.provisionVerifiedAccount(owner.value, "hash", 1, 1, 1)
        val repositories = RepositoriesFactory.create(database, CoroutineScope(Job()), FileEncryptedBackupBlobStore(Files.createTempDirectory("blobs").toFile()))
        val access = AndroidPhoneContactsAccess(app, repositories, { owner }, { true })
        compose.setContent {
            CompositionLocalProvider(LocalPhoneContactsAccess provides access) {
                SaatvaTheme { ContactsListContent(emptyList(), false, null, "", {}, null, callbacks) }
            }
        }
        compose.onNodeWithText("Sync contacts").performClick()
        compose.waitUntil(5_000) { access.status.value == PhoneContactsSyncStatus.SYNCED }
        compose.onNodeWithText("Phone contacts synced").assertExists()
        val synced = runBlocking { repositories.getAllContacts().getOrThrow() }.single()
        assertEquals("Meera" to ContactSource.IMPORT, synced.displayName to synced.source)
    }
}
