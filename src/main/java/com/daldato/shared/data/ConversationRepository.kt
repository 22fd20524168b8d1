/*
 * Suspend contract for conversations, where insert and update take whole objects, while the unread
 * count and draft can be changed by id alone.
 */
package com.daldato.shared.data

import com.daldato.shared.domain.Conversation
import com.daldato.shared.domain.ConversationId

interface ConversationRepository {
  suspend fun insert(conversation: Conversation): Result<Conversation>
  suspend fun update(conversation: Conversation): Result<Conversation>
  suspend fun delete(id: ConversationId): Result<Unit>
  suspend fun getById(id: ConversationId): Result<Conversation?>
  suspend fun getAll(): Result<List<Conversation>>
  /**
   * Pinned and archived lists are separate queries from getAll.
   */
  suspend fun getPinned(): Result<List<Conversation>>
  suspend fun getArchived(): Result<List<Conversation>>
  suspend fun updateUnreadCount(id: ConversationId, count: Int): Result<Unit>
  /**
   * The nullable draft lets callers pass null as well as text.
   */
  suspend fun updateDraft(id: ConversationId, draft: String?): Result<Unit>
}
