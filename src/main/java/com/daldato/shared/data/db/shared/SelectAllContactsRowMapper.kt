/*
 * Builds a Contacts value from ten column values, and its parameter types match the lambda
 * SelectAllContactsCursorMapper takes, so it can serve as that mapper.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Contacts

private object SelectAllContactsRowMapper : Function10<String, String, String?, String?, String,
    String?, Long, Long, Long, Long, Contacts> {
  /**
   * Values are forwarded unchanged and in the same order.
   */
  override fun invoke(
    contact_id: String,
    owner_user_id: String,
    linked_user_id: String?,
    linked_org_id: String?,
    display_name: String,
    relation_type: String?,
    is_frequent: Long,
    trust_level: Long,
    capabilities: Long,
    updated_at: Long,
  ): Contacts = Contacts(
    contact_id,
    owner_user_id,
    linked_user_id,
    linked_org_id,
    display_name,
    relation_type,
    is_frequent,
    trust_level,
    capabilities,
    updated_at
  )
}
