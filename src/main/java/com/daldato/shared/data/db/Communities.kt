/*
 * Holds one community's values immutably; as a data class, equality, hashing and copy cover all
 * eight constructor properties, and toString gives a multi-line dump.
 */
package com.daldato.shared.data.db

public data class Communities(
  public val community_id: String,
  public val name: String,
  public val description: String?,
  public val avatar_uri: String?,
  public val created_at: Long,
  public val updated_at: Long,
  public val created_by: String,
  public val owner_user_id: String,
) {
  /**
   * trimMargin strips each line up to and including its leading "|", so output starts with
   * "Communities [" and indents every field two spaces; a null description or avatar_uri prints as
   * null.
   */
  override fun toString(): String = """
  |Communities [
  |  community_id: $community_id
  |  name: $name
  |  description: $description
  |  avatar_uri: $avatar_uri
  |  created_at: $created_at
  |  updated_at: $updated_at
  |  created_by: $created_by
  |  owner_user_id: $owner_user_id
  |]
  """.trimMargin()
}
