package com.daldato.ui.chats

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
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
}
