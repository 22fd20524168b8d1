/*
 * Renders the contacts list and the contact detail screen from hand-built Contact values. It
 * checks the order of the list sections and that blocking asks for confirmation first. The contact
 * helper builds a contact owned by one fixed user, with an optional linked user id. The callbacks
 * record each block-toggle call by display name into toggled, which the detail test reads. The
 * list test compares vertical positions; the detail test drives block and then unblock through the
 * dialog.
 */
package com.daldato.ui.contacts

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.daldato.shared.domain.Contact
import com.daldato.shared.domain.ContactId
import com.daldato.shared.domain.ContactSource
import com.daldato.shared.domain.UserId
import com.daldato.ui.theme.SaatvaTheme
import kotlinx.datetime.Instant
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// A tall screen, so every row of the lists is composed.
@Config(qualifiers = "w400dp-h2000dp")
@RunWith(RobolectricTestRunner::class)
class ContactsScreenTest {
    @get:Rule val compose = createComposeRule()

    private val owner = UserId("0b6f1a52-2f6e-4f3c-9d55-1f1c1b7f0a01")
    /**
     * A null user gives a contact with no linked user id. The section test expects such a contact
     * under phone contacts and a linked one in the first section.
     */
    private fun contact(name: String, user: String?, blocked: Boolean = false) = Contact(
        ContactId(name), owner, user?.let(::UserId), null, name, null, Instant.fromEpochMilliseconds(1_000), ContactSource.MANUAL, blocked, false,
    )
    /**
     * JUnit builds a fresh test instance for each test method, so this list starts empty in every
     * test.
     */
    private val toggled = mutableListOf<String>()
    /**
     * The third argument is the one the detail test expects both block and unblock to call.
     */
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
        // For each label this takes the first matching node and its top edge in root coordinates.
        val tops = order.map { compose.onAllNodesWithText(it)[0].fetchSemanticsNode().boundsInRoot.top }
        // Sorting leaves the list unchanged only if every label sits at or below the one before
        // it. For example, tops 10, 40, 70 pass, while 10, 70, 40 fail.
        assertEquals(tops.sorted(), tops)
    }

    @Test fun blockAndUnblockAskFirst() {
        // Held in snapshot state, so the copy made further down recomposes the same screen with
        // the new blocked flag.
        var shown by mutableStateOf(contact("Asha", "u-asha"))
        compose.setContent { SaatvaTheme { ContactDetailsContent(shown, hasConversation = true, onBack = {}, callbacks = callbacks, notice = null) } }
        compose.onNodeWithText("Block").performClick()
        // The first click only opens the confirmation, so nothing has been recorded yet.
        assertEquals(emptyList<String>(), toggled)
        compose.onNodeWithText("Block Asha?", substring = true).assertExists()
        // onLast picks the confirm button in the dialog over the screen's own action, which has
        // the same label.
        compose.onAllNodesWithText("Block").onLast().performClick()
        assertEquals(listOf("Asha"), toggled)

        // Setting blocked turns the action into Unblock. The same callback is expected for both
        // directions, so toggled grows to two equal entries.
        shown = shown.copy(blocked = true)
        compose.onNodeWithText("Unblock").performClick()
        compose.onNodeWithText("Unblock Asha?").assertExists()
        compose.onAllNodesWithText("Unblock").onLast().performClick()
        assertEquals(listOf("Asha", "Asha"), toggled)
    }
}
