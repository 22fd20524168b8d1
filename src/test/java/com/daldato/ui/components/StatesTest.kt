/*
 * Drives one composition through four UI states by changing a single snapshot-backed string, then
 * checks what each state shows and logs every callback in the order it fires. The when branch
 * reads a mutableStateOf, so each assignment recomposes the content before the next finder runs.
 * No explicit wait is needed between steps. The final assertion checks the log built up across all
 * four states.
 */
package com.daldato.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.theme.SaatvaTheme
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StatesTest {
    @get:Rule val compose = createComposeRule()

    @Test fun componentShowsEachState() {
        // Assigning this outside composition schedules a recomposition. Compose test finders wait
        // for idle before they query, so each lookup after an assignment sees the new branch.
        var state by mutableStateOf("loading")
        val calls = mutableListOf<String>()
        compose.setContent {
            SaatvaTheme {
                when (state) {
                    "loading" -> LoadingState()
                    "error" -> ErrorState("Could not load", onRetry = { calls += "retry" })
                    "empty" -> EmptyState(AppIcon.Chats, "No chats", body = "Start one")
                    "confirm" -> ConfirmDialog("Block", "Block Asha?", "Block", { calls += "confirm" }, { calls += "dismiss" })
                }
            }
        }
        compose.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).assertExists()

        state = "error"
        compose.onNodeWithText("Could not load").assertExists()
        // This click appends "retry" to calls, which is the first entry the closing assertion
        // expects.
        compose.onNodeWithText("Try again").performClick()

        state = "empty"
        compose.onNodeWithText("No chats").assertExists()
        compose.onNodeWithText("Start one").assertExists()

        // Without a host presenter the confirmation is drawn inline; confirming also dismisses.
        state = "confirm"
        compose.onNodeWithText("Block Asha?").assertExists()
        compose.onNodeWithText("Cancel").assertExists()
        // The dialog title and its confirm button carry the same text. Index 1 relies on the
        // button coming after the title in semantics order. One click is expected to add both
        // "confirm" and "dismiss", in that order.
        compose.onAllNodesWithText("Block")[1].performClick()
        assertEquals(listOf("retry", "confirm", "dismiss"), calls)
    }
}
