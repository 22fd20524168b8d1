/*
 * Builds a Conversation_participant_devices object from four non-null values; its Function4 type
 * parameters match the lambda of SelectConversationParticipantDevicesCursorMapper, so it can serve
 * as that mapper.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Conversation_participant_devices

private object SelectConversationParticipantDevicesRowMapper : Function4<String, String, String, Long,
    Conversation_participant_devices> {
  public override operator fun invoke(
    conversation_id: String,
    user_id: String,
    device_id: String,
    added_at: Long
  ): Conversation_participant_devices = Conversation_participant_devices(
    conversation_id = conversation_id,
    user_id = user_id,
    device_id = device_id,
    added_at = added_at
  )
}
