package com.daldato.shared.data

import com.daldato.shared.domain.ConsentRecord

/**
 * Repository for managing consent records.
 *
 * Records are keyed by capability; revoking can target specific data categories.
 */
interface ConsentRepository {
  suspend fun upsert(record: ConsentRecord): Result<ConsentRecord>
  suspend fun get(capability: String): Result<ConsentRecord?>
  suspend fun getAllConsents(): Result<List<ConsentRecord>>
  /**
   * Revocation is scoped by capability plus a set of data categories, not a whole record.
   */
  suspend fun revoke(capability: String, dataCategories: Set<String>): Result<Unit>
}
