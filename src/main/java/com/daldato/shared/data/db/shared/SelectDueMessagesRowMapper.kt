/*
 * Wraps four message-expiry values into a Message_expiry object and keeps read_at nullable,
 * matching SelectDueMessagesCursorMapper's mapper shape.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Message_expiry
import kotlin.jvm.functions.Function4

internal object SelectDueMessagesRowMapper : Function4<String, String, Long, Long?, Message_expiry> {
  override fun invoke(
		message_id: String,
		peer_device_id: String,
		expires_at: Long,
		read_at: Long?
	): Message_expiry = Message_expiry(
		message_id,
		peer_device_id,
		expires_at,
		read_at
	)
}
