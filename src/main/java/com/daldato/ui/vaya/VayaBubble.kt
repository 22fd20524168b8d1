package com.daldato.ui.vaya

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.daldato.ui.components.LocalActionPresenter
import com.daldato.ui.components.UiAction
import com.daldato.ui.components.VayaAvatar
import com.daldato.ui.localization.Strings
import kotlinx.coroutines.launch

/**
 * One line of the Vaya thread, the user's at the end and Vaya's at the start. With a [memory]
 * store its actions remember or forget the line; each outcome goes to [report].
 */
@Composable
internal fun VayaBubble(line: VayaLine, name: String, memory: VayaMemoryStore?, report: (String) -> Unit) {
    val scope = rememberCoroutineScope()
    val actions = memory?.let { store ->
        listOf(
            UiAction(Strings.vaya_remember_this) { scope.launch { vayaRememberLine(report, store, line) } },
            UiAction(Strings.vaya_forget_this) { scope.launch { forgetLine(report, store, line) } },
        )
    }.orEmpty()
    Box(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
        contentAlignment = if (line.fromUser) Alignment.CenterEnd else Alignment.CenterStart,
    ) {
        LocalActionPresenter.current.ActionHost(actions, VayaBubbleNoOp, Modifier.semantics(properties = VayaBubbleDescription(line, name))) {
            val colors = MaterialTheme.colorScheme
            Surface(
                shape = MaterialTheme.shapes.large,
                color = if (line.fromUser) colors.primaryContainer else colors.surfaceVariant,
                content = { VayaBubbleText(line)() },
            )
        }
    }
}

/** Vaya's mark: the avatar of the current persona. */
@Composable
fun VayaCharacterMark(size: Dp = 40.dp) = VayaAvatar(VayaSession.persona.displayName, size)
