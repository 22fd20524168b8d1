/*
 * Builds a Restore_progress from an id, a reference and a cursor value, passed through unchanged
 * and in that order.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Restore_progress

private object RestoreProgressRowMapper : Function3<Long, String, Long, Restore_progress> {
  override fun invoke(
    id: Long,
    reference: String,
    cursor: Long,
  ): Restore_progress = Restore_progress(
    id,
    reference,
    cursor
  )
}
