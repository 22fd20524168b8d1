/*
 * Declares suspending access to per-device sync state and a queue of pending sync operations, with
 * each outcome wrapped in Result.
 */
package com.daldato.shared.data

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.SyncOperation
import com.daldato.shared.domain.SyncState

interface SyncRepository {
    /**
     * The state is nullable inside Result, so a lookup can succeed and still find no state for
     * that device and conversation.
     */
    suspend fun getSyncState(deviceId: DeviceId, conversationId: ConversationId): Result<SyncState?>
    suspend fun upsertSyncState(state: SyncState): Result<SyncState>
    suspend fun getPendingOperations(deviceId: DeviceId): Result<List<SyncOperation>>
    suspend fun addOperation(operation: SyncOperation): Result<SyncOperation>
    suspend fun acknowledgeOperation(opId: String, deviceId: DeviceId): Result<Unit>
}
