/*
 * Suspend contract for call records, where each operation returns a Result, so failures come back
 * as values instead of thrown exceptions.
 */
package com.daldato.shared.data

import com.daldato.shared.domain.Call
import com.daldato.shared.domain.CallId

interface CallRepository {
  suspend fun insert(call: Call): Result<Call>
  suspend fun update(call: Call): Result<Call>
  suspend fun delete(id: CallId): Result<Unit>
  suspend fun getById(id: CallId): Result<Call?>
  suspend fun getAllCalls(): Result<List<Call>>
  suspend fun getRecent(limit: Int): Result<List<Call>>
}
