package com.daldato.ui.chats

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import com.daldato.ui.communities.StandInAccount
import com.daldato.ui.communities.awaitText
import com.daldato.ui.communities.befriend
import com.daldato.ui.components.AndroidActionPresenter
import com.daldato.ui.components.LocalActionPresenter
import com.daldato.ui.launchMainActivity
import com.daldato.ui.localization.Strings
import com.daldato.ui.onboarding.onboard
import com.daldato.ui.onboarding.startStandIn
import com.daldato.ui.screens.ChatsListRoute
import com.daldato.ui.viewmodel.ChatsViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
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
class ChatsListTest {
    @get:Rule val compose = createComposeRule()
    private val f = ChatFixture()

    private fun act(label: String) {
        compose.onNodeWithText("Alice").performTouchInput { longClick() }
        compose.onNodeWithText(label).performClick()
    }

    @Test fun pinArchiveAndDeleteChat() {
        val vm = ChatsViewModel(f.repos, f.scope, f.me, f.sender)
        compose.setContent {
            CompositionLocalProvider(LocalActionPresenter provides AndroidActionPresenter) {
                ChatsListRoute(vm, selectedId = null, onOpen = {}, onOpenAssistant = {}, onOpenCommunities = {})
            }
        }
        act("Pin")
        compose.onNodeWithContentDescription("Pinned").assertExists()
        act("Archive")
        compose.onNodeWithText("Alice").assertDoesNotExist()
        compose.onNodeWithText("Archived chats (1)").performClick()
        act("Delete chat")
        compose.onNodeWithText("Delete").performClick()
        compose.onNodeWithText("Alice").assertDoesNotExist()
        assertEquals(emptyList<Any>(), runBlocking { f.repos.getAll().getOrThrow() })
    }

    /**
     * From MainActivity: two contacts write; each chat's row shows its last message, the newer on
     * top, and a word of a message finds its chat. A reply there, which the runtime refuses in a
     * one-to-one chat, shows its failure over the messages.
     */
    @Test fun lastMessagesOfTwoContactsAreListedNewestFirst() {
        val standIn = startStandIn()
        val accounts = listOf(StandInAccount(standIn), StandInAccount(standIn))
        val shell = launchMainActivity()
        try {
            compose.onboard(standIn)
            val (ravi, meera) = accounts
            val chats = compose.befriend(ravi, meera)
            // Meera writes once Ravi's message is listed, so hers is the newer.
            runBlocking { ravi.runtime.sendText(chats[0], "lunch at noon").getOrThrow() }
            compose.awaitText("lunch at noon")
            runBlocking { meera.runtime.sendText(chats[1], "movie tonight").getOrThrow() }
            compose.awaitText("movie tonight")
            fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top
            assertTrue(top("movie tonight") < top("lunch at noon"))
            compose.onNode(hasSetTextAction()).performTextInput("lunch")
            compose.onNodeWithText("movie tonight").assertDoesNotExist()
            compose.onNodeWithText("lunch at noon").performClick()
            compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription(Strings.send).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("lunch at noon").performTouchInput { longClick() }
            compose.onNodeWithText(Strings.reply).performClick()
            compose.onNode(hasSetTextAction()).performTextInput("on my way")
            compose.onNodeWithContentDescription(Strings.send).performClick()
            compose.awaitText(Strings.err_send_message)
        } finally {
            shell.close()
            accounts.forEach { it.runtime.close() }
            standIn.stop()
        }
    }

    /**
     * From MainActivity, while a contact keeps writing: the user deletes one own message for
     * themselves and another for everyone; both go through, the contact's copy is deleted and
     * the contact's later messages still show.
     */
    @Test fun deletesForMeThenForEveryoneWhileMessagesArrive() {
        val standIn = startStandIn()
        val ravi = StandInAccount(standIn)
        val shell = launchMainActivity()
        val writing = CoroutineScope(Dispatchers.IO)
        try {
            compose.onboard(standIn)
            val chat = compose.befriend(ravi).single()
            // Ravi writes until the test ends, so his messages are read while the user deletes.
            writing.launch { var n = 0; while (true) { ravi.runtime.sendText(chat, "ping ${n++}"); delay(3_000) } }
            compose.waitUntil(120_000) { compose.onAllNodesWithText("ping", substring = true).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("ping", substring = true).performClick()
            compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription(Strings.send).fetchSemanticsNodes().isNotEmpty() }
            // The draft field is disabled while the session reopens.
            val field = hasSetTextAction() and isEnabled()
            listOf("just mine", "for us all").forEach {
                compose.waitUntil(120_000) { compose.onAllNodes(field).fetchSemanticsNodes().isNotEmpty() }
                compose.onNode(field).performTextInput(it)
                compose.onNodeWithContentDescription(Strings.send).performClick()
                // The bubble may show before the send returns, and the draft field holds the text
                // until then, so the next message is typed only once the field is cleared.
                compose.waitUntil(120_000) {
                    compose.onAllNodes(hasText(it) and !hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() &&
                        compose.onAllNodes(hasText(it) and hasSetTextAction()).fetchSemanticsNodes().isEmpty()
                }
            }
            fun delete(text: String, kind: String) {
                compose.awaitText(text)
                compose.onNodeWithText(text).performTouchInput { longClick() }
                compose.onNodeWithText(Strings.delete).performClick()
                compose.onNodeWithText(kind).performClick()
                compose.waitUntil(30_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }
            }
            delete("just mine", Strings.delete_for_me)
            delete("for us all", Strings.delete_for_everyone)
            compose.awaitText(Strings.message_deleted)
            ravi.await { runBlocking { ravi.runtime.services?.repositories?.getByConversation(chat, 500, 0)?.getOrNull() }?.firstOrNull { it.deletedAt != null } }
            writing.cancel()
            // Sent again while Ravi's session reopens, which refuses it.
            ravi.await { ravi.runtime.sendText(chat, "after the deletes").getOrNull() }
            compose.awaitText("after the deletes")
        } finally {
            writing.cancel()
            shell.close()
            ravi.runtime.close()
            standIn.stop()
        }
    }
}
