/*
 * Builds a Contacts value from ten contact fields, passed through unchanged and in the same order;
 * the phone hash, email hash and avatar URL may be null.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Contacts

private object SearchContactsRowMapper : Function10<String, String, String?, String?, String, String?, Long, Long, Long, Long, Contacts> {
  override fun invoke(
    contact_id: String,
    owner_user_id: String,
    phone_number_hash: String?,
    email_hash: String?,
    display_name: String,
    avatar_url: String?,
    created_at: Long,
    updated_at: Long,
    synced_at: Long,
    version: Long,
  ): Contacts = Contacts(
    contact_id,
    owner_user_id,
    phone_number_hash,
    email_hash,
    display_name,
    avatar_url,
    created_at,
    updated_at,
    synced_at,
    version
  )
}
