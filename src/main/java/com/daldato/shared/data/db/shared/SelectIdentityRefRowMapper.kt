/*
 * Builds a Protected_identity_refs object from four non-null values. They come in the same order
 * SelectIdentityRefCursorMapper reads them, so this object fits that class's mapper parameter.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Protected_identity_refs
import kotlin.jvm.functions.Function4

internal object SelectIdentityRefRowMapper : Function4<Long, String, Long, String, Protected_identity_refs> {
  override fun invoke(
		identity_id: Long,
		purpose_: String,
		created_at: Long,
		status: String
	): Protected_identity_refs = Protected_identity_refs(
		identity_id,
		purpose_,
		created_at,
		status
	)
}
