/*
 * Builds the lazy-list content of a call record's detail screen as a function applied to a
 * LazyListScope. Each section becomes its own list item in a fixed order: header, message actions,
 * an optional notice, then info, summary and details each under its heading, four titled follow-up
 * sections with placeholders, and finally the action buttons. The item, the call, the callbacks
 * and the chooser state are captured at construction and passed down unchanged.
 */
package com.daldato.ui.calls

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

import com.daldato.shared.domain.Call
import com.daldato.ui.localization.Strings
import com.daldato.ui.viewmodel.CallLogItemUi

internal class CallRecordDetailsContent(
    private val notice: String?,
    private val item: CallLogItemUi,
    private val call: Call,
    private val onMessage: (CallLogItemUi) -> Unit,
    private val chooserOpen: MutableState<Boolean>,
    private val onUnavailable: (String) -> Unit,
) : Function1<LazyListScope, Unit> {
    override fun invoke(listScope: LazyListScope) {
        listScope.item {
            CallRecordHeader(item, call)
        }
        listScope.item {
            CallRecordMessageActions(onMessage, chooserOpen, item)
        }
        // The banner is added only when a notice exists, so a null notice moves every later item
        // up one position.
        if (notice != null) {
            listScope.item {
                CallRecordNoticeBanner(notice)
            }
        }
        listScope.item {
            CallRecordInfoHeading()
        }
        listScope.item {
            CallRecordInfo(call)
        }
        listScope.item {
            CallRecordSummaryHeading()
        }
        listScope.item {
            CallRecordSummary(call)
        }
        listScope.item {
            CallRecordDetailsHeading()
        }
        listScope.item {
            CallRecordDetailsBody(call)
        }

        // One titled section per follow-up category
        val sectionTitles: List<String> = listOf(
            Strings.call_decisions,
            Strings.action_items,
            Strings.open_questions,
            Strings.follow_up,
        )
        // Each title adds a title item and a placeholder item, so the four categories add eight
        // items.
        for (title in sectionTitles) {
            listScope.item {
                CallRecordSectionTitle(title)
            }
            listScope.item {
                CallRecordSectionPlaceholder()
            }
        }

        // Added last so the action buttons sit below every section.
        listScope.item {
            CallRecordActionButtons(onUnavailable)
        }
    }
}
