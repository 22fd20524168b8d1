/*
 * Holds one consent entry for a user: capability, mode, data categories, grant time, optional
 * revocation time, policy version, record type, and optional legal and application details; as a
 * data class it is compared and copied by all twelve values.
 */
package com.daldato.shared.data.db

public data class Consent_records(
  public val consent_id: String,
  public val user_id: String,
  public val capability: String,
  public val mode: Long,
  public val data_categories: String,
  public val granted_at: Long,
  public val revoked_at: Long?,
  public val policy_version: Long,
  public val record_type: String,
  public val legal_document_key: String?,
  public val legal_action: String?,
  public val application_version: String?,
) {
  /**
   * Lists all twelve fields after trimMargin removes the "|" margins, printing the four nullable
   * ones as null when absent.
   */
  override fun toString(): String = """
  |Consent_records [
  |  consent_id: $consent_id
  |  user_id: $user_id
  |  capability: $capability
  |  mode: $mode
  |  data_categories: $data_categories
  |  granted_at: $granted_at
  |  revoked_at: $revoked_at
  |  policy_version: $policy_version
  |  record_type: $record_type
  |  legal_document_key: $legal_document_key
  |  legal_action: $legal_action
  |  application_version: $application_version
  |]
  """.trimMargin()
}
