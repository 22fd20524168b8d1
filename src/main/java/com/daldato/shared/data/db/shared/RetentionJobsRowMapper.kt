/*
 * Builds a Retention_jobs value from a kind and a reference, kept in that order.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Retention_jobs

private object RetentionJobsRowMapper : Function2<String, String, Retention_jobs> {
  override fun invoke(kind: String, reference: String): Retention_jobs = Retention_jobs(
    kind,
    reference
  )
}
