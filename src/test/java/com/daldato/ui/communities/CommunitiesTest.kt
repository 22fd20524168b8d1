package com.daldato.ui.communities

import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.daldato.shared.domain.AddCommunitySubgroup
import com.daldato.shared.domain.CommunityRank
import com.daldato.stubs.backend.ReleaseBackendStandIn
import com.daldato.ui.localization.Strings
import kotlinx.coroutines.runBlocking
import org.jetbrains.compose.resources.AndroidContextProvider
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** CommunitiesLive over each account's runtime client at the backend stand-in, with its repository choices. */
@RunWith(RobolectricTestRunner::class)
class CommunitiesTest {
    @get:Rule val compose = createComposeRule()
    /**
     * Held in Compose state, so assigning a new account recomposes the content set in show.
     */
    private var shown by mutableStateOf<StandInAccount?>(null)
    private val made = mutableListOf<StandInAccount>()
    /**
     * Lazy, so a test creates only the accounts it touches; also(made::add) registers each one for
     * closing after the test.
     */
    private val asha by lazy { StandInAccount(standIn).also(made::add) }
    private val ravi by lazy { StandInAccount(standIn).also(made::add) }

    @Before fun resources() {
        // Registers Compose resources' context provider under Robolectric before any content is
        // set.
        Robolectric.setupContentProvider(AndroidContextProvider::class.java, "com.daldato.composeApp.resources.AndroidContextProvider")
    }

    @After fun close() = made.forEach { it.runtime.close() }

    /** Shows [account]'s communities; a later call switches the account. */
    private fun show(account: StandInAccount) {
        // setContent is called only on the first show; later calls just change shown.
        val first = shown == null
        shown = account
        if (first) compose.setContent {
            // key(shown) drops everything remembered inside when the account changes, so the
            // choices are rebuilt for the new account.
            key(shown) {
                val current = checkNotNull(shown)
                // The user lambda returns the account captured for this key, not whatever shown
                // holds later.
                val choices = remember { RepositoryCommunityChoices(checkNotNull(current.runtime.services).repositories) { current.user } }
                CommunitiesLive(current.runtime.communities, choices)
            }
        }
    }

    /** Makes Ravi Asha's contact, his devices known to her runtime. */
    private fun raviIsAshasContact() {
        // Ravi must be discoverable before Asha's add by e-mail can find him.
        runBlocking { ravi.runtime.setDiscoverable(true).getOrThrow() }
        val conversation = asha.await { asha.runtime.addContactByEmail(ravi.email, "Ravi").getOrNull() }
        // The test waits until Asha's runtime knows a peer for the new conversation, meaning
        // Ravi's devices are known to her runtime.
        asha.await { asha.runtime.peers[conversation] }
    }

    private fun open(name: String) {
        // Lists load asynchronously, so the name is awaited before it is clicked.
        compose.awaitText(name)
        compose.onNodeWithText(name).performClick()
    }

    @Test fun aCreatedCommunityIsListed() {
        show(asha)
        compose.onNodeWithText(Strings.community_create).performClick()
        compose.onNode(hasText(Strings.community_name) and hasSetTextAction()).performTextInput("Parish")
        // After the name is typed, the same label is the confirming button on the form.
        compose.onNodeWithText(Strings.community_create).performClick()
        compose.awaitText("Invite members")
        compose.onNodeWithContentDescription(Strings.back).performClick()
        compose.awaitText("Parish")
    }

    @Test fun anAdminApprovesARequestToJoinASubgroup() {
        raviIsAshasContact()
        // id is the community id as returned by Ravi's accept.
        val id = runBlocking {
            val community = asha.runtime.communities.create("Parish", "").getOrThrow()
            val group = asha.runtime.groupsClient.create("Youth", emptySet(), null).getOrThrow().id.value
            asha.runtime.communities.addSubgroup(community.id, AddCommunitySubgroup(group, "Youth", true)).getOrThrow()
            asha.runtime.communities.invite(community.id, ravi.user).getOrThrow()
            ravi.runtime.communities.accept(community.id).getOrThrow().id
        }
        show(ravi)
        open("Parish")
        compose.awaitText("Youth")
        // Ravi requests to join the subgroup; Asha then approves as admin.
        compose.onNodeWithText(Strings.join).performClick()
        compose.awaitText(Strings.community_requested)
        show(asha)
        open("Parish")
        compose.awaitText("Approve")
        compose.onNodeWithText("Approve").performClick()
        // The test polls until the community with that id has no pending requests.
        asha.await { asha.runtime.communities.list().getOrNull()?.single { it.id == id }?.takeIf { it.requests.isEmpty() } }
    }

    @Test fun anInvitedContactAccepts() {
        raviIsAshasContact()
        runBlocking { asha.runtime.communities.create("Parish", "").getOrThrow() }
        show(asha)
        open("Parish")
        compose.onNodeWithText("Invite members").performClick()
        // Ravi appears in the invite list because raviIsAshasContact made him Asha's contact.
        open("Ravi")
        show(ravi)
        compose.awaitText(Strings.community_invited_you)
        compose.onNodeWithText(Strings.community_accept).performClick()
        // The test polls until Ravi's single community gives him a rank, then checks that the rank
        // is MEMBER.
        val joined = ravi.await { ravi.runtime.communities.list().getOrNull()?.singleOrNull()?.takeIf { it.rank(ravi.user) != null } }
        assertEquals(CommunityRank.MEMBER, joined.rank(ravi.user))
    }

    /**
     * This test invites Ravi by user id, without first making him a contact.
     */
    @Test fun aMemberLeaves() {
        runBlocking {
            val community = asha.runtime.communities.create("Parish", "").getOrThrow()
            asha.runtime.communities.invite(community.id, ravi.user).getOrThrow()
            ravi.runtime.communities.accept(community.id).getOrThrow()
        }
        show(ravi)
        open("Parish")
        compose.awaitText("Leave community")
        // Scrolling first brings the button into view before it is clicked.
        compose.onNodeWithText("Leave community").performScrollTo().performClick()
        // Once Ravi's runtime lists no communities, the screen should show the empty hint.
        ravi.await { ravi.runtime.communities.list().getOrNull()?.takeIf { it.isEmpty() } }
        compose.awaitText(Strings.communities_hint)
    }

    companion object {
        /**
         * Started once for all tests in the class.
         */
        private lateinit var standIn: ReleaseBackendStandIn

        @BeforeClass @JvmStatic fun start() {
            standIn = ReleaseBackendStandIn().start()
        }

        @AfterClass @JvmStatic fun stop() {
            if (::standIn.isInitialized) standIn.stop()
        }
    }
}
