/*
 * Binds one legal document's metadata into parameters 1 to 10 when invoked, with strings and longs
 * placed by fixed index.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class InsertLegalDocumentBinder(
  val documentKey: String,
  val documentId: String,
  val revision: Long,
  val version: String,
  val effectiveOn: String,
  val publicUrl: String,
  val locale: String,
  val explicitAcceptanceRequired: Long,
  val acknowledgementRequired: Long,
  val minimumRevision: Long,
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, documentKey)
    statement.bindString(2, documentId)
    statement.bindLong(3, revision)
    statement.bindString(4, version)
    // effectiveOn is bound as text rather than a number, so the column receives exactly the string
    // form the caller passes.
    statement.bindString(5, effectiveOn)
    statement.bindString(6, publicUrl)
    statement.bindString(7, locale)
    // The three trailing numeric values go in as longs at indices 8, 9 and 10, after the
    // descriptive strings at 4 to 7.
    statement.bindLong(8, explicitAcceptanceRequired)
    statement.bindLong(9, acknowledgementRequired)
    statement.bindLong(10, minimumRevision)
  }
}
