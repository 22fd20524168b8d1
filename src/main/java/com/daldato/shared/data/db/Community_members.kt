/*
 * Links a community_id to a user_id with a role, a join time and an optional inviter, compared by
 * value.
 */
package com.daldato.shared.data.db

public data class Community_members(
  public val community_id: String,
  public val user_id: String,
  public val role: Long,
  public val joined_at: Long,
  public val invited_by: String?,
) {
  /**
   * A null invited_by prints as the text null.
   */
  override fun toString(): String = """
  |Community_members [
  |  community_id: $community_id
  |  user_id: $user_id
  |  role: $role
  |  joined_at: $joined_at
  |  invited_by: $invited_by
  |]
  """.trimMargin()
}
