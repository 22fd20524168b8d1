/*
 * Tests the chat screen and its view model against ChatFixture's database. Each test builds a
 * ChatDetailViewModel from the fixture's repositories, scope and sender, renders ChatDetailRoute
 * or ChatInfoRoute, acts through the UI, then checks both the screen and what the repositories
 * hold. Sends go through the fixture's sender, which stores the message and bumps the revision.
 * The screen's contents therefore reflect the repositories directly. One test swaps in a sender
 * that blocks on a gate, to check that draft and reply state set mid-send survive the send.
 * Another supplies fake file clients through composition locals.
 */
package com.daldato.ui.chats

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DirectFileClient
import com.daldato.shared.domain.GroupPickedFile
import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.MessageType
import com.daldato.ui.groups.GroupPlatformFiles
import com.daldato.ui.groups.LocalGroupFiles
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import com.daldato.shared.domain.ConversationType
import com.daldato.shared.domain.DeleteScope
import com.daldato.shared.domain.DeviceId
import com.daldato.ui.components.AndroidActionPresenter
import com.daldato.ui.components.LocalActionPresenter
import com.daldato.ui.screens.ChatDetailRoute
import com.daldato.ui.screens.ChatInfoRoute
import com.daldato.ui.viewmodel.ChatDetailViewModel
import com.daldato.ui.viewmodel.SecureMessageSender
import com.daldato.shared.domain.Message
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// A phone-sized screen, so the message actions sheet shows all its entries.
@Config(qualifiers = "w360dp-h800dp")
@RunWith(RobolectricTestRunner::class)
class ChatDetailTest {
    /**
     * The rule hosts whatever content each test sets.
     */
    @get:Rule val compose = createComposeRule()
    /**
     * JUnit makes a new instance for each test method, so each test gets its own fixture, database
     * and chat.
     */
    private val f = ChatFixture()

    /**
     * The route is wrapped with AndroidActionPresenter as LocalActionPresenter; the tests that
     * long-press messages render through this helper.
     */
    private fun open(): ChatDetailViewModel {
        val vm = ChatDetailViewModel(f.repos, f.cid, f.me, f.scope, f.sender)
        compose.setContent {
            CompositionLocalProvider(LocalActionPresenter provides AndroidActionPresenter) {
                ChatDetailRoute(vm, onBack = null, onOpenInfo = {}, enterSends = false)
            }
        }
        return vm
    }

    /**
     * The helper assumes the screen has exactly one node with a set-text action, the draft field.
     */
    private fun send(text: String) {
        compose.onNode(hasSetTextAction()).performTextInput(text)
        compose.onNodeWithContentDescription("Send").performClick()
    }

    @Test fun openChatAndSendText() {
        open()
        compose.onNodeWithText("Alice").assertExists()
        send("hello there")
        compose.onNodeWithText("hello there").assertExists()
        // The stored plaintext cache holding the typed text shows that the send went through the
        // fixture's sender into the repositories.
        val stored = runBlocking { f.repos.getVisibleByConversation(f.cid, 10, 0).getOrThrow() }
        assertEquals(listOf("hello there"), stored.map { it.plaintextCache?.content })
    }

    @Test fun textTypedWhileSendingStays() {
        val gate = CompletableDeferred<Unit>()
        // Delegation forwards every member to the fixture's sender except sendText, which waits on
        // the gate first.
        val slow = object : SecureMessageSender by f.sender {
            override suspend fun sendText(conversationId: ConversationId, text: String, replyTo: MessageId?): Result<Message> {
                gate.await()
                return f.sender.sendText(conversationId, text, replyTo)
            }
        }
        val vm = ChatDetailViewModel(f.repos, f.cid, f.me, f.scope, slow)
        // The order matters: "first" starts sending and blocks; "second" and the reply target are
        // set while it is blocked; only then is the gate released.
        vm.onDraftChange("first")
        vm.sendMessage()
        vm.onDraftChange("second")
        vm.startReply(MessageId("m1"))
        gate.complete(Unit)
        // The test waits up to 10 seconds for isSending to turn false, meaning the blocked send
        // has finished.
        runBlocking { withTimeout(10_000) { vm.isSending.first { !it } } }
        // Finishing the send must not clear the newer draft or the reply target chosen during it.
        assertEquals("second", vm.draft.value)
        assertEquals(MessageId("m1"), vm.replyTarget.value)
        // The draft memory is process-wide; leave no draft for the other tests of this chat.
        vm.onDraftChange("")
    }

    @Test fun replyThenDeleteForEveryone() {
        // The message comes from d2, Alice's device, and is inserted before open so the first
        // render shows it.
        runBlocking { f.repos.insert(f.message("m1", DeviceId("d2"), "see you at 6")).getOrThrow() }
        open()
        compose.onNodeWithText("see you at 6").performTouchInput { longClick() }
        compose.onNodeWithText("Reply").performClick()
        compose.onNodeWithText("Replying to Alice").assertExists()
        send("on my way")
        // The reply is the only visible message with replyTo set.
        val reply = runBlocking { f.repos.getVisibleByConversation(f.cid, 10, 0).getOrThrow() }.first { it.replyTo != null }
        assertEquals("m1", reply.replyTo?.value)

        compose.onNodeWithText("on my way").performTouchInput { longClick() }
        compose.onNodeWithText("Delete").performClick()
        compose.onNodeWithText("Delete for everyone").performClick()
        compose.onNodeWithText("This message was deleted").assertExists()
        // The message is still returned by id, now marked FOR_EVERYONE, while the screen shows the
        // deleted placeholder.
        val gone = runBlocking { f.repos.getById(reply.messageId).getOrThrow() }
        assertEquals(DeleteScope.FOR_EVERYONE, gone?.deletedScope)
    }

    @Test fun attachFileAndOpenIt() {
        val picked = GroupPickedFile(byteArrayOf(1, 2, 3), "text/plain", "notes.txt")
        var saved: GroupPickedFile? = null
        // The client keeps what it was sent as a stored message, as the runtime's file service does.
        val stored = mutableMapOf<MessageId, GroupPickedFile>()
        val direct = object : DirectFileClient {
            override val changes = f.revision
            override suspend fun files(conversation: ConversationId) = Result.success(stored.mapValues { it.value.name })
            override suspend fun attachment(message: MessageId) = runCatching { stored.getValue(message) }
            // attach inserts a DOCUMENT message with the fixed id f1 from me, keeps the file under
            // the id that the insert returns, and bumps f.revision, the flow exposed as changes.
            override suspend fun attach(conversation: ConversationId, file: GroupPickedFile) =
                f.repos.insert(f.message("f1", f.me, "").copy(type = MessageType.DOCUMENT)).map {
                    // The bytes are copied, so later writes to the picked array cannot change the
                    // stored file.
                    stored[it.messageId] = file.copy(bytes = file.bytes.copyOf())
                    f.revision.value += 1
                }
        }
        val platform = object : GroupPlatformFiles {
            // choose ignores the photo flag and answers at once with picked.
            override fun choose(photo: Boolean, result: (Result<GroupPickedFile>) -> Unit) = result(Result.success(picked))
            override fun save(file: GroupPickedFile, result: (Result<Unit>) -> Unit) { saved = file; result(Result.success(Unit)) }
            @Composable override fun Picture(bytes: ByteArray, modifier: Modifier) {}
        }
        val vm = ChatDetailViewModel(f.repos, f.cid, f.me, f.scope, f.sender)
        compose.setContent {
            CompositionLocalProvider(LocalDirectFiles provides direct, LocalGroupFiles provides platform) {
                ChatDetailRoute(vm, onBack = null, onOpenInfo = {}, enterSends = false)
            }
        }
        compose.onNodeWithContentDescription("Attach").performClick()
        compose.onNodeWithText("notes.txt").performClick()
        // Opening the listed file must end in the platform save call with the picked bytes 1, 2,
        // 3.
        assertEquals(listOf<Byte>(1, 2, 3), saved?.bytes?.toList())
    }

    @Test fun chatInfoShowsMembersAndTimer() {
        // The update replaces the seeded chat, since conversation() always uses cid, with a group
        // titled Climbing and a timer of 86_400 seconds, which is 24 hours, the text checked
        // below.
        runBlocking { f.repos.update(f.conversation(ConversationType.GROUP, "Climbing", timer = 86_400)).getOrThrow() }
        val vm = ChatDetailViewModel(f.repos, f.cid, f.me, f.scope, f.sender)
        compose.setContent { ChatInfoRoute(vm, onBack = null) }
        // Alice is listed because participant u2 is saved as a contact under that name.
        compose.onNodeWithText("Alice").assertExists()
        compose.onNodeWithText("24 hours").assertExists()
    }
}
