package com.daldato.ui.vaya

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.daldato.shared.domain.ModelPersona
import com.daldato.stubs.backend.ReleaseBackendStandIn
import com.daldato.ui.communities.StandInAccount
import com.daldato.ui.communities.awaitText
import com.daldato.ui.components.AndroidActionPresenter
import com.daldato.ui.components.LocalActionPresenter
import com.daldato.ui.localization.Strings
import com.daldato.ui.onboarding.RuntimeCommunication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Vaya and "Me" over RuntimeCommunication's adapters of an account's runtime at the backend stand-in, as the shell provides them. */
@RunWith(RobolectricTestRunner::class)
class ChatsSpecialEntryHostTest {
    @get:Rule val compose = createComposeRule()
    private val account by lazy { StandInAccount(standIn) }
    /**
     * Fails the test if the runtime exposes no model workspace.
     */
    private val workspace get() = checkNotNull(account.runtime.modelWorkspace)

    @After fun close() = account.runtime.close()

    /** Shows the [target] entry on a fresh session: Vaya's intro already done unless [intro]. */
    private fun show(target: ChatsSpecialEntry, intro: Boolean = false) {
        // These are static fields, so every test sets them before composing rather than inheriting
        // a previous test's values.
        ChatsSpecialEntryState.target = target
        VayaSession.introDone = !intro
        VayaSession.persona = VayaPersona()
        // A new scope for each show; its SupervisorJob keeps one failing child from cancelling the
        // others.
        val communication = RuntimeCommunication(account.runtime, account.http, CoroutineScope(SupervisorJob()))
        compose.setContent {
            CompositionLocalProvider(
                LocalVayaService provides communication.models,
                LocalVayaMemoryStore provides communication.models,
                LocalSelfChat provides communication.selfChat,
                LocalActionPresenter provides AndroidActionPresenter,
            ) { ChatsSpecialEntryHost() }
        }
    }

    private fun send(text: String) {
        compose.onNode(hasSetTextAction()).performTextInput(text)
        compose.onNodeWithContentDescription(Strings.send).performClick()
    }

    private fun menu(item: String) {
        compose.onNodeWithContentDescription(Strings.more_options).performClick()
        compose.onNodeWithText(item).performClick()
    }

    @Test fun vayaAnswersWithTheStandInModel() {
        show(ChatsSpecialEntry.VAYA, intro = true)
        compose.onNodeWithText(Strings.vaya_start_talking).performScrollTo().performClick()
        send("hello there")
        // The stand-in model answers with the prompt it was given, so the line shows twice.
        compose.waitUntil(30_000) { compose.onAllNodesWithText("hello there").fetchSemanticsNodes().size == 2 }
    }

    @Test fun thePersonaIsPersonalised() {
        show(ChatsSpecialEntry.VAYA)
        menu(Strings.vaya_menu_personalize)
        compose.onNodeWithText(Strings.vaya_trait_witty).performScrollTo().performClick()
        compose.onNode(hasText(VayaPersona.DEFAULT_NAME) and hasSetTextAction()).performTextReplacement("Mira")
        compose.onNodeWithText(Strings.save).performScrollTo().performClick()
        // Waits through account.await until the workspace snapshot holds a persona named Mira.
        val saved = account.await { workspace.snapshot().getOrNull()?.persona?.takeIf { it.name == "Mira" } }
        // The saved traits are WARM together with the WITTY that was tapped.
        assertEquals(setOf("WARM", "WITTY"), saved.personality)
        compose.awaitText("Mira")
    }

    @Test fun aMemoryIsShownEditedAndForgotten() {
        // The memory is written straight to the workspace before the UI opens, so the screen must
        // load it from there.
        runBlocking { workspace.remember("likes tea").getOrThrow() }
        show(ChatsSpecialEntry.VAYA)
        menu(Strings.vaya_menu_memory)
        compose.awaitText("likes tea")
        compose.onNodeWithText(Strings.edit).performClick()
        compose.onNode(hasText("likes tea") and hasSetTextAction()).performTextReplacement("likes green tea")
        compose.onNodeWithText(Strings.save).performClick()
        compose.awaitText("likes green tea")
        compose.onNodeWithText(Strings.vaya_forget_this).performClick()
        compose.awaitText(Strings.vaya_memory_empty)
    }

    @Test fun sendingStopsOnceTheFreeAllowanceIsUsed() {
        // All but one message of the free allowance is used up directly through the workspace, so
        // the UI opens with one left and the next send exhausts it.
        runBlocking { repeat(VAYA_FREE_MESSAGES - 1) { workspace.send("hi $it", "TALK", false, ModelPersona()).getOrThrow() } }
        show(ChatsSpecialEntry.VAYA)
        // The allowance text is a template with a {count} placeholder, filled here with the one
        // message that remains.
        compose.awaitText(Strings.vaya_allowance_remaining.replace("{count}", "1"))
        send("one more")
        compose.awaitText(Strings.vaya_allowance_exhausted)
        // The composer no longer takes text.
        compose.onNode(hasSetTextAction()).assertDoesNotExist()
    }

    @Test fun meKeepsANoteAndALink() {
        show(ChatsSpecialEntry.ME)
        // One plain note and one link; the link is expected to be shown with the link kind label.
        val kept = listOf("buy milk", "https://daldato.example/recipe")
        kept.forEach {
            send(it)
            compose.awaitText(it)
        }
        compose.onNodeWithText(Strings.me_kind_link).assertExists()
        // The runtime's self entries keep both texts in the order they were sent.
        assertEquals(kept, account.runtime.selfEntries.value.map { it.text })
    }

    companion object {
        private lateinit var standIn: ReleaseBackendStandIn

        @BeforeClass @JvmStatic fun start() {
            standIn = ReleaseBackendStandIn().start()
        }

        @AfterClass @JvmStatic fun stop() {
            if (::standIn.isInitialized) standIn.stop()
        }
    }
}
