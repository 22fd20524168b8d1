/*
 * Holds a reminder whose conversation, source message, due time and completion time may be null,
 * with status kept as a Long.
 */
package com.daldato.shared.data.db

data class Reminders(
  val reminder_id: String,
  val user_id: String,
  val conversation_id: String?,
  val source_message_id: String?,
  val content: String,
  val due_at: Long?,
  val created_at: Long,
  val completed_at: Long?,
  val status: Long
) {
  /**
   * A null field prints as the text null, for example "due_at: null".
   */
  override fun toString(): String = """
  |Reminders [
  |  reminder_id: $reminder_id
  |  user_id: $user_id
  |  conversation_id: $conversation_id
  |  source_message_id: $source_message_id
  |  content: $content
  |  due_at: $due_at
  |  created_at: $created_at
  |  completed_at: $completed_at
  |  status: $status
  |]
  """.trimMargin()
}
