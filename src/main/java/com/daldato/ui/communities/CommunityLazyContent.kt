/*
 * Builds the rows of a community screen's lazy list in a fixed order: description, progress bar,
 * notice, admin controls, announcement chat, sub-groups, join requests, footer and invite
 * controls. The class is itself a function of LazyListScope, so it can be passed wherever list
 * content is expected. It emits items and hands its shared MutableState holders (busy, notice,
 * picking, mine, selected) to the child composables, which may read or write them. Sub-group and
 * request rows are drawn by index through SubgroupItemContent and RequestItemContent, with keys
 * and content types from ItemKeyAt and ItemContentTypeAt.
 */
package com.daldato.ui.communities

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.daldato.shared.domain.CommunityClient
import com.daldato.shared.domain.CommunityRank
import com.daldato.shared.domain.CommunityRecord
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.UserId
import com.daldato.ui.components.SectionHeader
import kotlinx.coroutines.CoroutineScope

internal class CommunityLazyContent(
 private val current: CommunityRecord,
 private val admin: Boolean,
 private val rank: CommunityRank?,
 private val busy: MutableState<Boolean>,
 private val notice: MutableState<String?>,
 private val picking: MutableState<String?>,
 private val mine: MutableState<Set<String>>,
 private val open: (ConversationId) -> Unit,
 private val me: UserId,
 private val client: CommunityClient,
 private val scope: CoroutineScope,
 private val selected: MutableState<String?>
) : (LazyListScope) -> Unit {
  /**
   * Each call appends items to the given scope, so rows appear in the order of these statements.
   * Sections whose condition fails add nothing, not even a header.
   */
  override fun invoke(lazyColumn: LazyListScope) {
    val description = current.description
    if (description != null) lazyColumn.item { DescriptionHeader(text = description) }
    if (busy.isBusy()) lazyColumn.item { LinearProgressIndicator(Modifier.fillMaxWidth()) }
    noticeText(notice = notice)?.let { text ->
      lazyColumn.item { NoticeBanner(text = text) }
    }
    if (admin) {
      lazyColumn.item { AdminControls(current = current, busy = busy, picking = picking) }
    }
    // --- Announcement ---
    val anyChat = current.subgroups.firstOrNull { subgroup -> subgroup.announcement }
    // Only the first subgroup flagged as an announcement gets this row. The filter below drops
    // every flagged subgroup from the sub-group list.
    if (anyChat != null) {
      lazyColumn.item { SectionHeader("Announcement") }
      lazyColumn.item {
        AnnouncementItem(
          subgroup = anyChat,
          mine = mine,
          busy = busy,
          open = open
        )
      }
    }
    lazyColumn.item { SectionHeader("Sub-groups") }
    // With the announcement row above, this keeps that chat from appearing twice. The header above
    // is added even when the list is empty.
    val items = current.subgroups.filter { s -> !s.announcement }
    val subgroupContent = SubgroupItemContent(
      items = items,
      mine = mine,
      current = current,
      me = me,
      busy = busy,
      open = open,
      client = client,
      coroutineScope = scope,
      notice = notice
    )
    // LazyColumn throws on duplicate keys. GroupSelector values must be unique and must not match
    // any JoinRequestKey value in the same list.
    lazyColumn.items(
     count = items.size,
     key = ItemKeyAt(GroupSelector, items),
     contentType = ItemContentTypeAt(NullContentType, items),
     itemContent = { index -> subgroupContent(this, index) }
    )
    // Admins see this section only when there is at least one request; an empty list adds no
    // header.
    if (admin && current.requests.isNotEmpty()) {
      lazyColumn.item { SectionHeader("Join requests") }
      // This shadows the outer sub-group list. The count, keys and row content below all read this
      // same list, so every index stays in range.
      val items = current.requests
      val requestContent = RequestItemContent(
        items = items,
        current = current,
        busy = busy,
        client = client,
        coroutineScope = scope,
        notice = notice
      )
      lazyColumn.items(
       count = items.size,
       key = ItemKeyAt(JoinRequestKey, items),
       contentType = ItemContentTypeAt(NullContentType, items),
       itemContent = { index -> requestContent(this, index) }
      )
    }
    // The footer is added on every call, whatever the admin flag or rank.
    lazyColumn.item { CommunityFooter(current = current) }
    val rank = rank
    // Invite controls appear for any non-null rank except OWNER. A null rank shows none.
    if (rank != null && rank != CommunityRank.OWNER) {
      lazyColumn.item {
        InviteControls(
          busy = busy,
          client = client,
          current = current,
          selected = selected,
          scope = scope,
          notice = notice
        )
      }
    }
  }
}
