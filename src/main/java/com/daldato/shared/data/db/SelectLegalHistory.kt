/*
 * Holds one flat row joining a user's consent record with the legal document revision it refers
 * to, including locale, link and requirement columns; the data class derives equality and copy
 * from all fourteen fields.
 */
package com.daldato.shared.data.db

/**
 * Only legal_action and application_version may be null; the three requirement columns are Long
 * values, not Booleans.
 */
public data class SelectLegalHistory(
  public val consent_id: String,
  public val user_id: String,
  public val granted_at: Long,
  public val legal_action: String?,
  public val application_version: String?,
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
   * A null legal_action or application_version prints as the text null here, because string
   * templates render null that way.
   */
  override fun toString(): String = """
  |SelectLegalHistory [
  |  consent_id: $consent_id
  |  user_id: $user_id
  |  granted_at: $granted_at
  |  legal_action: $legal_action
  |  application_version: $application_version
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
