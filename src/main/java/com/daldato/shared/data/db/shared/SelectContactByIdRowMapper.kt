/*
 * Builds a Contacts object from ten column values, passing each argument by name to the matching
 * Contacts parameter with no conversion.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Contacts

/**
 * Its Function10 type parameters match the lambda type of SelectContactByIdCursorMapper, so it can
 * be passed there as the mapper; it is private to this file.
 */
private object SelectContactByIdRowMapper : Function10<String, String, String?, String?, String, String?, Long, Long, Long,
    Long, Contacts> {
  public override operator fun invoke(
    contact_id: String,
    owner_user_id: String,
    linked_user_id: String?,
    linked_device_id: String?,
    display_name: String,
    handle: String?,
    created_at: Long,
    updated_at: Long,
    last_interaction_at: Long,
    source: Long
  ): Contacts = Contacts(
    contact_id = contact_id,
    owner_user_id = owner_user_id,
    linked_user_id = linked_user_id,
    linked_device_id = linked_device_id,
    display_name = display_name,
    handle = handle,
    created_at = created_at,
    updated_at = updated_at,
    last_interaction_at = last_interaction_at,
    source = source
  )
}
