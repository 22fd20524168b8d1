package com.daldato.shared.services

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.daldato.shared.domain.BackupException
import com.daldato.shared.domain.BackupFailure
import com.daldato.stubs.backend.ReleaseBackendStandIn
import com.daldato.ui.awaitText
import com.daldato.ui.communities.StandInAccount
import com.daldato.ui.launchMainActivity
import com.daldato.ui.localization.Strings
import com.daldato.ui.onboarding.onboard
import com.daldato.ui.onboarding.startStandIn
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Backup through the runtime's client, as the settings' backup panel uses it. */
@RunWith(RobolectricTestRunner::class)
class BackupClientTest {
    @get:Rule val rule = createEmptyComposeRule()
    private lateinit var standIn: ReleaseBackendStandIn

    @Before fun start() {
        standIn = startStandIn()
    }

    @After fun stop() {
        if (::standIn.isInitialized) standIn.stop()
    }

    /**
     * Expects a failed result whose exception is a BackupException and returns its failure kind.
     */
    private fun failure(result: Result<*>) = (result.exceptionOrNull() as BackupException).failure

    @Test
    fun aConfirmedCodeBacksUpRestoresAndTurnsOff() = runBlocking {
        val account = StandInAccount(standIn)
        val runtime = account.runtime
        val backups = runtime.backups
        suspend fun listed() = checkNotNull(runtime.services).repositories.listBackups().getOrThrow()
        val code = backups.generateCode().getOrThrow()
        // The reversed code stands in for a wrong code and must be refused as WRONG_CODE.
        assertEquals(BackupFailure.WRONG_CODE, failure(backups.confirm(code.reversed())))
        backups.confirm(code).getOrThrow()
        // A confirmed code arms backup, and the runtime backs the device up on its own.
        account.await { backups.status().getOrThrow().lastBackupAt }
        val made = backups.backUpNow().getOrThrow()
        assertEquals(made, backups.status().getOrThrow().lastBackupAt)
        // Two backups are listed: the automatic one and the one just made by hand.
        assertEquals(2, listed().size)
        // A newly generated code is not the confirmed one, so restoring with it fails, while the
        // confirmed code still restores.
        assertEquals(BackupFailure.WRONG_CODE, failure(backups.restore(backups.generateCode().getOrThrow())))
        backups.restore(code).getOrThrow()
        // Turning off disables backup, deletes the listed backups, and makes any further backup
        // fail.
        backups.turnOff().getOrThrow()
        assertFalse(backups.status().getOrThrow().enabled)
        assertTrue(listed().isEmpty())
        assertTrue(backups.backUpNow().isFailure)
    }

    /** From MainActivity's Settings › Backup: a wrong code is shown as such, and the backup made is listed. */
    @Test
    fun theSettingsPanelShowsAWrongCodeAndListsTheLatestBackup() = launchMainActivity().use {
        rule.onboard(standIn)
        // Only the selectable node titled Settings is clicked, which is the navigation item rather
        // than other text with the same words.
        rule.onNode(hasText(Strings.settings) and isSelectable()).performClick()
        // Scrolls the settings list until the backup entry is in reach.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(Strings.settings_backup))
        rule.onNodeWithText(Strings.settings_backup).performClick()
        rule.awaitText(Strings.backup_create)
        rule.onNodeWithText(Strings.no_backups).assertExists()
        rule.onNodeWithText(Strings.backup_create).performClick()
        rule.awaitText(Strings.backup_code_body)
        // The code is the text the dialog shows after its explanation.
        val texts = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
        // The code is the text that comes right after the dialog's explanation in the semantics
        // tree's text order.
        val code = texts[texts.indexOf(Strings.backup_code_body) + 1]
        // The reversed code is entered first so the dialog must report it as wrong.
        rule.onNode(hasText(Strings.backup_code_confirm_prompt) and hasSetTextAction()).performTextInput(code.reversed())
        rule.onNodeWithText(Strings.backup_code_done).performClick()
        rule.awaitText(Strings.backup_wrong_code, 30_000)
        // Replacing the text clears the wrong code rather than appending the right one to it.
        rule.onNode(hasText(Strings.backup_code_confirm_prompt) and hasSetTextAction()).performTextReplacement(code)
        rule.onNodeWithText(Strings.backup_code_done).performClick()
        rule.awaitText(Strings.backup_saved, 30_000)
        // The panel has listed the new backup once its empty-list text is gone.
        rule.waitUntil(30_000) { rule.onAllNodesWithText(Strings.no_backups).fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText(Strings.backup_restore).performClick()
        rule.onNode(hasText(Strings.backup_code_confirm_prompt) and hasSetTextAction()).performTextInput(code.reversed())
        // The last node with the restore text is taken as the dialog's button rather than the
        // panel's button that opened it.
        rule.onAllNodesWithText(Strings.backup_restore).onLast().performClick()
        rule.awaitText(Strings.backup_wrong_code, 30_000)
        rule.onNode(hasText(Strings.backup_code_confirm_prompt) and hasSetTextAction()).performTextReplacement(code)
        rule.onAllNodesWithText(Strings.backup_restore).onLast().performClick()
        rule.awaitText(Strings.backup_restored, 30_000)
    }
}
