/*
 * Holds one legal document version row as an immutable value. Revisions and both requirement flags
 * are stored as Long. The data class supplies equality, hashing and copy, and toString prints a
 * labelled multi-line dump.
 */
package com.daldato.shared.data.db

public data class Legal_document_versions(
  public val document_key: String,
  public val document_id: String,
  public val revision: Long,
  public val version: String,
  public val effective_on: String,
  public val public_url: String,
  public val locale: String,
  public val explicit_acceptance_required: Long,
  public val acknowledgement_required: Long,
  public val minimum_revision: Long,
) {
  /**
   * trimMargin strips each line up to its leading pipe, so the output starts at the class name and
   * ends at the closing bracket.
   */
  public override fun toString(): String = """
  |Legal_document_versions [
  |  document_key: $document_key
  |  document_id: $document_id
  |  revision: $revision
  |  version: $version
  |  effective_on: $effective_on
  |  public_url: $public_url
  |  locale: $locale
  |  explicit_acceptance_required: $explicit_acceptance_required
  |  acknowledgement_required: $acknowledgement_required
  |  minimum_revision: $minimum_revision
  |]
  """.trimMargin()
}
