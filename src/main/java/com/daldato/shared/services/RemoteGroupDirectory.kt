package com.daldato.shared.services

import com.daldato.shared.crypto.TransactionalSecureStorage
import com.daldato.shared.messaging.EncryptedTransport
import com.daldato.shared.messaging.RelayStatus
import kotlinx.serialization.encodeToString

class RemoteGroupDirectory(  // authoritative transactional client
	private val backend: PrivateGroupBackend, storage: TransactionalSecureStorage,
) : GroupDirectory {
	private val cache = ProtectedGroupDirectory(storage)
	override fun get(id: String) = cache.get(id)
	override fun atRevision(id: String, revision: Long) = cache.atRevision(id, revision)
	/**
	 * Direct publishing is refused, so snapshots reach the cache only through commit or refresh.
	 */
	override fun publish(snapshot: GroupSnapshot) = throw UnsupportedOperationException("Authoritative commit required")
	override fun <T> withRevision(id: String, revision: Long, action: () -> T) = cache.withRevision(id, revision, action)
	override suspend fun commit(snapshot: GroupSnapshot) {
		val committed = backend.commitGroup(snapshot).getOrThrow()
		// The backend must echo back exactly the submitted snapshot, compared as serialized JSON
		// bytes.
		require(serviceJson.encodeToString(committed).encodeToByteArray().contentEquals(serviceJson.encodeToString(snapshot).encodeToByteArray()))
		// Cache only after the backend returns the exact prepared successor.
		// A cached entry at the same revision must match it byte for byte.
		cache.get(committed.id)?.takeIf { it.revision == committed.revision }?.let {
			require(serviceJson.encodeToString(it).encodeToByteArray().contentEquals(serviceJson.encodeToString(committed).encodeToByteArray()))
		} ?: cache.publish(committed)
	}
	override suspend fun refresh(id: String): GroupSnapshot {
		val backendHead = backend.getGroup(id).getOrThrow()
		var current = cache.get(id)
		// The backend head must not be behind the cached revision.
		require(current == null || backendHead.revision >= current.revision)
		// Walk history one revision at a time up to the backend head.
		while ((current?.revision ?: 0L) < backendHead.revision) {
			// Each history call from the current revision (0 when uncached) must return exactly
			// one successor, which is cached before the next step.
			current = backend.groupHistory(id, current?.revision ?: 0L).getOrThrow().single().also { cache.publish(it) }
		}
		current = checkNotNull(current)
		// After the walk, the cached head must serialize identically to the backend head.
		require(serviceJson.encodeToString(current!!).encodeToByteArray().contentEquals(serviceJson.encodeToString(backendHead).encodeToByteArray()))
		return current!!
	}
	/**
	 * A true result from the backend reports DELIVERED and false reports SENT.
	 */
	override suspend fun submit(
		group: String, revision: Long, wire: ByteArray, transport: EncryptedTransport,
	): RelayStatus =
		if (backend.submitGroup(group, revision, wire).getOrThrow()) RelayStatus.DELIVERED else RelayStatus.SENT
}
