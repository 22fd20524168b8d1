/*
 * Holds one contact row as an immutable data class, so equality, hashing and copy() cover all ten
 * constructor properties, while toString() is replaced with a multi-line listing of every field.
 */
package com.daldato.shared.data.db

public data class Contacts(
  public val contact_id: String,
  public val owner_user_id: String,
  public val contact_user_id: String?,
  public val phone_hash: String?,
  public val display_name: String,
  public val avatar_uri: String?,
  public val added_at: Long,
  public val source: Long,
  public val blocked: Long,
  public val favorite: Long,
) {
  /**
   * Nullable fields print as the text null, and trimMargin strips each line up to and including
   * its leading bar.
   */
  override fun toString(): String = """
      |Contacts [
      |  contact_id: $contact_id
      |  owner_user_id: $owner_user_id
      |  contact_user_id: $contact_user_id
      |  phone_hash: $phone_hash
      |  display_name: $display_name
      |  avatar_uri: $avatar_uri
      |  added_at: $added_at
      |  source: $source
      |  blocked: $blocked
      |  favorite: $favorite
      |]
      """.trimMargin()
}
