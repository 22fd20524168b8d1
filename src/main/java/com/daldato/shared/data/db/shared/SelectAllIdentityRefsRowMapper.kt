/*
 * Builds a Protected_identity_refs from the four values SelectAllIdentityRefsCursorMapper reads,
 * forwarding them unchanged and in order.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Protected_identity_refs

private object SelectAllIdentityRefsRowMapper :
    Function4<Long, String, Long, String, Protected_identity_refs> {
  override fun invoke(
    id: Long,
    purpose: String,
    created_at: Long,
    status: String,
  ): Protected_identity_refs = Protected_identity_refs(
    id,
    purpose,
    created_at,
    status
  )
}
