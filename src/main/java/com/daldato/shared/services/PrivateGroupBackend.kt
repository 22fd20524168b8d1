/*
 * Declares a suspending backend for private groups in which every call reports its outcome as a
 * Result.
 */
package com.daldato.shared.services

interface PrivateGroupBackend {
    suspend fun listGroups(): Result<List<GroupSnapshot>>
    suspend fun getGroup(id: String): Result<GroupSnapshot>
    /**
     * Takes a group id and an `after` number, and yields a list of snapshots.
     */
    suspend fun groupHistory(id: String, after: Long): Result<List<GroupSnapshot>>
    suspend fun commitGroup(snapshot: GroupSnapshot): Result<GroupSnapshot>
    /**
     * A Boolean inside the Result lets a false answer be told apart from a failed call.
     */
    suspend fun submitGroup(group: String, revision: Long, wire: ByteArray): Result<Boolean>
    suspend fun uploadGroupBlob(group: String, id: String, bytes: ByteArray): Result<Unit>
    suspend fun downloadGroupBlob(group: String, id: String): Result<ByteArray>
}
