/*
 * Runs the whole app against a content provider registered under the contacts authority, which
 * serves three fixed rows. The test grants read-contacts permission, starts a backend, launches
 * and onboards the main activity, and opens the contacts tab. It then starts a sync and waits for
 * the synced message and the imported rows. It checks that the row with a two-digit number is
 * dropped, then narrows the list with a search. The activity and backend are closed in finally
 * whatever the outcome.
 */
package com.daldato.ui.contacts

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.daldato.ui.awaitText
import com.daldato.ui.launchMainActivity
import com.daldato.ui.localization.Strings
import com.daldato.ui.onboarding.onboard
import com.daldato.ui.onboarding.startStandIn
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// A tall screen, so every row of the list is composed.
@Config(qualifiers = "w400dp-h2000dp")
@RunWith(RobolectricTestRunner::class)
class PhoneContactsSyncTest {
    @get:Rule val rule = createEmptyComposeRule()

    /** The device's contacts provider: two mobile numbers and an entry that is no number. */
    class PhoneBook : ContentProvider() {
        override fun onCreate() = true
        // Ignores uri, selection and order and returns the same rows for every query.
        // MatrixCursor.addRow throws unless the caller's projection has exactly two columns. The
        // values are laid out as name then number.
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?) =
            MatrixCursor(projection).apply {
                addRow(arrayOf("Rohan Das", "+44 7911 234567"))
                addRow(arrayOf("Lata Rao", "+44 7700 900456"))
                addRow(arrayOf("Broken Entry", "12"))
            }
        // The type lookup and every write method do nothing; the sync is only expected to read.
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    @Test
    fun syncedPhoneContactsAreListedAndFound() {
        // Registering under ContactsContract.AUTHORITY routes the app's contacts queries to
        // PhoneBook.
        Robolectric.setupContentProvider(PhoneBook::class.java, ContactsContract.AUTHORITY)
        // Granted before launch, so the permission is already in place when the sync reads
        // contacts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS)
        val standIn = startStandIn()
        val shell = launchMainActivity()
        try {
            rule.onboard(standIn)
            // Adding isSelectable picks the tab item over any other text with the same label.
            rule.onNode(hasText(Strings.contacts) and isSelectable()).performClick()
            rule.onNodeWithText(Strings.sync_contacts).performClick()
            rule.awaitText(Strings.contacts_sync_synced)
            // Nothing else changes meanwhile, so only the sync itself can bring the rows in.
            rule.awaitText("Rohan Das", 5_000)
            rule.onNodeWithText("Lata Rao").assertExists()
            rule.onNodeWithText("Broken Entry").assertDoesNotExist()
            // hasSetTextAction picks the search field itself rather than a label with the same
            // text.
            rule.onNode(hasText(Strings.search_contacts) and hasSetTextAction()).performTextInput("lata")
            // Filtering can lag behind typing, so the test waits for the non-matching row to
            // disappear before checking that the matching one remains.
            rule.waitUntil(5_000) { rule.onAllNodes(hasText("Rohan Das")).fetchSemanticsNodes().isEmpty() }
            rule.onNodeWithText("Lata Rao").assertExists()
        } finally {
            shell.close()
            standIn.stop()
        }
    }
}
