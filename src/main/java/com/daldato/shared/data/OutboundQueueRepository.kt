package com.daldato.shared.data

import com.daldato.shared.domain.OutboundQueueItem

import kotlinx.datetime.Instant

/**
 * Persistence boundary for the outbound queue.
 *
 * Methods are suspend functions; failures are reported through [Result].
 */
interface OutboundQueueRepository {
    suspend fun enqueue(item: OutboundQueueItem): Result<OutboundQueueItem>
    
    suspend fun getPending(): Result<List<OutboundQueueItem>>
    
    suspend fun requeue(item: OutboundQueueItem): Result<OutboundQueueItem>
    
    /** Updates retry count and next retry time of an entry. */
    suspend fun updateAttempts(id: String, attempts: Int, nextRetryAt: Instant): Result<Unit>
    
    /**
     * The item is not nullable, so an empty queue cannot be reported as a successful null result.
     */
    suspend fun dequeue(): Result<OutboundQueueItem?>
    
    /** Removes a specific item by its ID. */
    suspend fun remove(id: String): Result<Unit>
}
