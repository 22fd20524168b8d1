/*
 * Exercises the add-contact form against a running backend. Two parties are created, and the first
 * party's runtime is offered to the UI as the contact lookup through LocalContactLookup. The form
 * then adds the second party by mobile number and tries a number the backend does not know. The
 * companion starts one backend for the whole class and stops it after all tests. The test closes
 * both runtimes in finally.
 */
package com.daldato.ui.contacts

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.daldato.shared.services.CallParty
import com.daldato.shared.services.startStandIn
import com.daldato.stubs.backend.ReleaseBackendStandIn
import com.daldato.ui.theme.SaatvaTheme
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@Config(qualifiers = "w400dp-h900dp")
@RunWith(RobolectricTestRunner::class)
class ContactLookupTest {
    @get:Rule val compose = createComposeRule()

    /**
     * Replacement rather than input clears the field first, so the second call does not append its
     * number to the first.
     */
    private fun add(number: String, expected: String) {
        compose.onNodeWithText("Mobile number or email").performTextReplacement(number)
        // More than one node can show this text, so the last one is taken as the submitting
        // button.
        compose.onAllNodesWithText("Add contact").onLast().performClick()
        // The lookup goes out to the backend, hence the long limit. The wait ends on the outcome
        // text rather than after a fixed delay.
        compose.waitUntil(120_000) { compose.onAllNodesWithText(expected).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun aNumberFoundAtTheBackendIsAddedAndAnUnknownOneIsNot() {
        val (alice, bob) = CallParty.pair(standIn, contacts = false)
        try {
            // As the release communication wires it: discovery through the running runtime.
            val lookup = DiscoveryContactLookup { channel, value, name -> alice.runtime.addContact(channel, value, name) }
            compose.setContent {
                CompositionLocalProvider(LocalContactLookup provides lookup) {
                    SaatvaTheme { ContactsListContent(emptyList(), false, null, "", {}, null, ContactsCallbacks({}, {}, {}, {}, {})) }
                }
            }
            compose.onNodeWithContentDescription("Add contact").performClick()
            add(bob.mobile, "Contact added")
            // single() throws unless exactly one contact was stored. That contact must point at
            // the second party's user id.
            assertEquals(bob.user, runBlocking { alice.runtime.services!!.repositories.getAllContacts().getOrThrow() }.single().contactUserId)
            // The form stays open after the first add, so this reuses it. Only the not-found
            // message is checked here; the stored contacts are not counted again.
            add("+447700900123", "No DaldaTo user found.")
        } finally {
            // Both runtimes are released even when an assertion above fails.
            listOf(alice, bob).forEach { it.runtime.close() }
        }
    }

    companion object {
        private lateinit var standIn: ReleaseBackendStandIn

        @BeforeClass @JvmStatic fun start() {
            standIn = startStandIn()
        }

        @AfterClass @JvmStatic fun stop() {
            // The guard stops this from throwing a lateinit error if start failed before it
            // assigned the field.
            if (::standIn.isInitialized) standIn.stop()
        }
    }
}
