/*
 * Ties a subgroup_id to a community_id with a numeric visibility, compared by value.
 */
package com.daldato.shared.data.db

public data class Community_subgroups(
  public val community_id: String,
  public val subgroup_id: String,
  public val visibility: Long,
) {
  /**
   * trimMargin drops the "|" margins, leaving one field per line.
   */
  override fun toString(): String = """
  |Community_subgroups [
  |  community_id: $community_id
  |  subgroup_id: $subgroup_id
  |  visibility: $visibility
  |]
  """.trimMargin()
}
