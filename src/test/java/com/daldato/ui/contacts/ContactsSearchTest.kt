/*
 * Runs contact search end to end through an in-memory SQLDelight database, the repositories and
 * ContactsViewModel. The list is bound to the view model's flows in the same way the inline
 * comment describes. Two contacts are stored for a provisioned account before the view model is
 * created. The test waits until the filtered flow holds both, types a query, and checks that only
 * the matching row remains.
 */
package com.daldato.ui.contacts

import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.daldato.shared.data.FileEncryptedBackupBlobStore
import com.daldato.shared.data.RepositoriesFactory
import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.domain.Contact
import com.daldato.shared.domain.ContactId
import com.daldato.shared.domain.ContactSource
import com.daldato.shared.domain.UserId
import com.daldato.ui.theme.SaatvaTheme
import com.daldato.ui.viewmodel.ContactsViewModel
import com.squareup.sqldelight.android.AndroidSqliteDriver
import java.nio.file.Files
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Instant
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContactsSearchTest {
    @get:Rule val compose = createComposeRule()

    @Test fun theSearchFieldNarrowsTheList() {
        // A null database name gives the Android driver an in-memory SQLite database, so every run
        // starts empty.
        val database = SaatvaDatabase(AndroidSqliteDriver(SaatvaDatabase.Schema, ApplicationProvider.getApplicationContext(), null))
        val repositories = RepositoriesFactory.create(database, CoroutineScope(Job()), FileEncryptedBackupBlobStore(Files.createTempDirectory("blobs").toFile()))
        // Provisions the account under the same id that the contacts below use as their owner.
        database.saatvaDatabaseQueries.provisionVerifiedAccount("me", "hash", 1, 1, 1)
        runBlocking {
            listOf("Asha", "Zoe").forEach { name ->
                repositories.insert(Contact(ContactId(name), UserId("me"), null, null, name, null, Instant.fromEpochMilliseconds(1), ContactSource.MANUAL, false, false)).getOrThrow()
            }
        }
        // Wired as the contacts route wires the list to its view model.
        val vm = ContactsViewModel(repositories, CoroutineScope(Job()))
        compose.setContent {
            // collectAsState turns each flow into Compose state, so the list recomposes whenever
            // the view model emits.
            val contacts by vm.filteredContacts.collectAsState()
            val query by vm.searchQuery.collectAsState()
            // Passing setSearchQuery as the change handler is what carries typed text back into
            // the view model.
            SaatvaTheme { ContactsListContent(contacts, false, null, query, vm::setSearchQuery, null, ContactsCallbacks({}, {}, {}, {}, {})) }
        }
        // The view model loads on its own scope. Waiting for both rows ensures the later absence
        // check comes from filtering and not from a load that has not finished.
        compose.waitUntil(5_000) { vm.filteredContacts.value.size == 2 }
        // The lower-case query has to match a name stored with a capital first letter, so the
        // filter is expected to ignore case. Only one of the two names contains it.
        compose.onNodeWithText("Search contacts").performTextInput("zo")
        compose.onNodeWithText("Zoe").assertExists()
        compose.onNodeWithText("Asha").assertDoesNotExist()
    }
}
