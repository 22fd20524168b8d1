/*
 * Walks a private group from creation, through a first post, to leaving, against an in-test
 * PrivateGroupClient backed by ChatFixture's repositories. Creating a group stores a group
 * conversation with a fixed id. The content then switches from the creation screen to the
 * conversation screen once the creation callback hands over that id. The client's profile reports
 * the typed name, and its membership follows the left flag that leave sets. The test ends by
 * asserting both that flag and the back callback. The client operations this test does not drive
 * return a failed Result.
 */
package com.daldato.ui.groups

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.daldato.shared.domain.*
import com.daldato.ui.chats.ChatFixture
import com.daldato.ui.viewmodel.ChatDetailViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@Config(qualifiers = "w360dp-h800dp")
@RunWith(RobolectricTestRunner::class)
class PrivateGroupFlowTest {
    @get:Rule val compose = createComposeRule()
    /**
     * Supplies the repositories, own user, scope, sender and revision used by both the client and
     * the view model.
     */
    private val f = ChatFixture()
    /**
     * Read by profile, so once leave has run the profile reports the user as no longer joined.
     */
    private var left = false

    /** Keeps a created group as a stored conversation, as the runtime's group service does. */
    private val client = object : PrivateGroupClient {
        // Exposes the fixture's revision as the client's change signal.
        override val changes = f.revision
        // Set on create so that profile returns the name typed in the form.
        private var name = ""
        // The only selectable person; the test clicks this name to add a member.
        override suspend fun people() = Result.success(listOf(GroupPerson(UserId("u2"), "Alice")))
        // runCatching turns an exception from getOrThrow into a failed Result instead of letting
        // it escape.
        override suspend fun create(name: String, members: Set<UserId>, photo: GroupPickedFile?) = runCatching {
            this.name = name
            // A fixture conversation copied with a fixed id, so the outcome, the view model and
            // the final repository read all refer to the same conversation.
            f.repos.insert(f.conversation(ConversationType.GROUP, name).copy(conversationId = ConversationId("g1"))).getOrThrow()
            GroupCreationOutcome(ConversationId("g1"))
        }
        // Reports the stored name and two members, grants management rights, and derives joined
        // from the left flag.
        override suspend fun profile(id: ConversationId) = Result.success(PrivateGroupProfile(
            id, name, listOf(PrivateGroupMember(UserId("u1"), "Me", true, true), PrivateGroupMember(UserId("u2"), "Alice", false, false)),
            UserId("u1"), canManage = true, joined = !left, events = emptyList(),
        ))
        // also runs after the success Result is built, so every call sets left and returns
        // success.
        override suspend fun leave(id: ConversationId) = Result.success(Unit).also { left = true }
        override suspend fun markRead(id: ConversationId) = Result.success(Unit)
        override suspend fun photoBytes(id: ConversationId) = Result.success<ByteArray?>(null)
        override suspend fun files(id: ConversationId) = Result.success(emptyMap<MessageId, String>())
        override suspend fun rename(id: ConversationId, name: String) = unused()
        override suspend fun react(id: ConversationId, message: MessageId, emoji: String) = unused()
        // These two spell out their failure types because their results differ from the
        // Result<Unit> that unused returns.
        override suspend fun catchUp(id: ConversationId) = Result.failure<ModelAnswer>(UnsupportedOperationException())
        override suspend fun add(id: ConversationId, members: Set<UserId>) = unused()
        override suspend fun remove(id: ConversationId, user: UserId) = unused()
        override suspend fun admin(id: ConversationId, user: UserId, enabled: Boolean) = unused()
        override suspend fun photo(id: ConversationId, file: GroupPickedFile) = unused()
        override suspend fun attachment(message: MessageId) = Result.failure<GroupPickedFile?>(UnsupportedOperationException())
        override suspend fun attach(id: ConversationId, file: GroupPickedFile) = unused()
        // One shared failure for the Unit-returning operations this test does not drive.
        private fun unused() = Result.failure<Unit>(UnsupportedOperationException())
    }

    @Test fun createGroupPostInItAndLeave() {
        var closed = false
        compose.setContent {
            // Stays null until creation completes; remember keeps it across recompositions.
            var opened by remember { mutableStateOf<ConversationId?>(null) }
            // Copied to a local because a delegated property cannot be smart-cast to non-null in
            // the else branch.
            val id = opened
            if (id == null) {
                PrivateGroupCreation(client, onBack = {}) { opened = it.id }
            } else {
                // Keyed on id, so the view model is built once per conversation rather than on
                // every recomposition.
                val vm = remember(id) { ChatDetailViewModel(f.repos, id, f.me, f.scope, f.sender) }
                PrivateGroupConversation(vm, id, client, onBack = { closed = true }, onInfo = {})
            }
        }
        compose.onNodeWithText("Alice").performClick()
        compose.onNodeWithText("Next").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("Climbers")
        // Submits the form. create runs, and its outcome switches the content to the conversation
        // screen.
        compose.onNodeWithText("New group").performClick()

        compose.onNodeWithText("Climbers").assertExists()
        compose.onNode(hasSetTextAction()).performTextInput("rope at 6")
        compose.onNodeWithContentDescription("Send").performClick()
        compose.onNodeWithText("rope at 6").assertExists()
        // Confirms the post reached storage and not only the screen: exactly one visible message,
        // whose cached text is the one sent.
        val posted = runBlocking { f.repos.getVisibleByConversation(ConversationId("g1"), 10, 0).getOrThrow() }
        assertEquals(listOf("rope at 6"), posted.map { it.plaintextCache?.content })

        compose.onNodeWithContentDescription("More options").performClick()
        compose.onNodeWithText("Leave group").performClick()
        // The menu item has the same label, so hasClickAction narrows the match to the confirm
        // button in the dialog.
        compose.onNode(hasText("Leave group") and hasClickAction()).performClick()
        // left and closed are plain variables, not observed state. The test lets leave and the
        // back callback finish before reading them.
        compose.waitForIdle()
        assertTrue(left && closed)
    }
}
