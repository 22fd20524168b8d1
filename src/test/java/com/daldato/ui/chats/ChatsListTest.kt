package com.daldato.ui.chats

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import com.daldato.ui.components.AndroidActionPresenter
import com.daldato.ui.components.LocalActionPresenter
import com.daldato.ui.screens.ChatsListRoute
import com.daldato.ui.viewmodel.ChatsViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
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
}
