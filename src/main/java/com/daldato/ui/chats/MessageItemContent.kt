/*
 * Renders one lazy-list row for the message at a given index. System messages become a centered
 * caption. Other messages get a day header when the date changes, followed by a bubble. The
 * bubble's handlers are small function objects bound to this message and to state holders passed
 * in at construction, and they write into those holders: expanded info, explanation text,
 * translate and delete targets, selection and translations. While selecting, the bubble gets no
 * actions and shows its selection state instead.
 */
package com.daldato.ui.chats

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.daldato.shared.domain.MessageType
import com.daldato.ui.format.UiFormat

/**
 * The fields are state holders shared with the caller. The row handlers write into them rather
 * than returning values.
 */
internal class MessageItemContent(
    private val items: List<com.daldato.ui.chats.MessageUi>,
    private val state: com.daldato.ui.chats.ChatDetailState,
    private val callbacks: com.daldato.ui.chats.ChatDetailCallbacks,
    private val selecting: Boolean,
    private val translations: androidx.compose.runtime.snapshots.SnapshotStateMap<com.daldato.shared.domain.MessageId, com.daldato.ui.chats.TranslationUi>,
    private val selected: MutableList<com.daldato.shared.domain.MessageId>,
    private val expandedInfo: androidx.compose.runtime.MutableState<com.daldato.shared.domain.MessageId?>,
    private val explainText: androidx.compose.runtime.MutableState<String>,
    private val translateTarget: androidx.compose.runtime.MutableState<com.daldato.ui.chats.MessageUi?>,
    private val onStartSelect: ((com.daldato.shared.domain.MessageId) -> Unit),
    private val deleteTarget: androidx.compose.runtime.MutableState<com.daldato.ui.chats.MessageUi?>,
) {
    /**
     * i must be a valid index into items, or items[i] throws.
     */
    @Composable
    operator fun invoke(
        scope: androidx.compose.foundation.lazy.LazyItemScope,
        i: Int,
    ) {
        val ui = items[i]
        // System messages skip both the day header and the bubble. A null text shows as an empty
        // caption.
        if (ui.type == MessageType.SYSTEM) {
            Box(
                Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 8.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    ui.text.orEmpty(),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            return
        }
        // For i = 0 there is no previous entry, so the first row always gets a header. Otherwise
        // the header appears only when state.messages[i - 1] was sent on a different day from this
        // message.
        val prev = if (i > 0) state.messages[i - 1] else null
        if (prev == null || !UiFormat.isSameDay(prev.sentAt, ui.sentAt)) {
            DayHeader(UiFormat.dayHeader(ui.sentAt))
        }
        // The info toggle and explain setter are wrapped in remember, so the same instances
        // survive recomposition. The message-bound actions are rebuilt on every recomposition with
        // the current ui.
        val actions = messageActions(ui, callbacks, remember { ExpandInfoToggle(expandedInfo) }, remember { ExplainTextSetter(explainText) }, TranslateTargetSetter(ui, translateTarget), StartSelectAction(onStartSelect, ui), DeleteTargetSetter(ui, deleteTarget))
        // showInfo is true only for the single id held in expandedInfo. When selecting, actions
        // are emptied and selected is a Boolean; otherwise selected is null. The reach-me and
        // attachment handlers are null when the matching callback is absent.
        MessageBubble(
            ui = ui,
            showInfo = expandedInfo.value == ui.id,
            actions = if (selecting) emptyList() else actions,
            onUnavailable = callbacks.onUnavailable,
            translation = translations[ui.id],
            onTranslationChange = MessageTranslationToggle(translations, ui),
            selected = if (selecting) selected.contains(ui.id) else null,
            onToggleSelect = MessageSelectionToggle(selected, ui),
            onRespondReachMe = callbacks.onRespondReachMe?.let { ReachMeResponder(it, ui) },
            onOpenAttachment = callbacks.onOpenAttachment?.let { OpenAttachmentAction(it, ui) },
        )
    }
}
