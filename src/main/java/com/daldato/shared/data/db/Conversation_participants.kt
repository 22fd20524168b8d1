/*
 * Holds one conversation participant with role, join time, optional inviter and position, as a
 * data class whose equality and copy() use all six properties.
 */
package com.daldato.shared.data.db

public data class Conversation_participants(
  public val conversation_id: String,
  public val user_id: String,
  public val role: Long,
  public val joined_at: Long,
  public val invited_by: String?,
  public val position: Long,
) {
  /**
   * When invited_by is absent it prints as the text null.
   */
  override fun toString(): String = """
      |Conversation_participants [
      |  conversation_id: $conversation_id
      |  user_id: $user_id
      |  role: $role
      |  joined_at: $joined_at
      |  invited_by: $invited_by
      |  position: $position
      |]
      """.trimMargin()
}
