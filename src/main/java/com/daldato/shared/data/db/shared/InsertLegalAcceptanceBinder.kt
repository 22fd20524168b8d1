/*
 * Binds one consent record (ids, capability, grant time, document key, action and application
 * version) into parameters 1 to 7 in constructor order. Only grantedAt is a long; the rest are
 * strings.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class InsertLegalAcceptanceBinder(
  val consentId: String,
  val userId: String,
  val capability: String,
  val grantedAt: Long,
  val legalDocumentKey: String,
  val legalAction: String,
  val applicationVersion: String,
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, consentId)
    statement.bindString(2, userId)
    statement.bindString(3, capability)
    statement.bindLong(4, grantedAt)
    statement.bindString(5, legalDocumentKey)
    statement.bindString(6, legalAction)
    statement.bindString(7, applicationVersion)
  }
}
