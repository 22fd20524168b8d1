/*
 * Creates a Conversation_participants object from six column values, each forwarded by name; role
 * stays a raw Long.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Conversation_participants

/**
 * The Function6 signature matches the lambda of SelectConversationParticipantsCursorMapper, with
 * invited_by_user_id the only nullable argument.
 */
private object SelectConversationParticipantsRowMapper : Function6<String, String, Long, Long, String?, Long,
    Conversation_participants> {
  public override operator fun invoke(
    conversation_id: String,
    user_id: String,
    role: Long,
    joined_at: Long,
    invited_by_user_id: String?,
    last_read_message_time: Long
  ): Conversation_participants = Conversation_participants(
    conversation_id = conversation_id,
    user_id = user_id,
    role = role,
    joined_at = joined_at,
    invited_by_user_id = invited_by_user_id,
    last_read_message_time = last_read_message_time
  )
}
