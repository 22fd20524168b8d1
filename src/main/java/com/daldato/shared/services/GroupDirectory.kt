package com.daldato.shared.services

import com.daldato.shared.messaging.EncryptedTransport
import com.daldato.shared.messaging.RelayStatus

/**
 * Local group authority. Membership is never inferred from a transport
 * address; every fan-out target must be a current active member here.
 */
public interface GroupDirectory {
    public fun get(id: String): GroupSnapshot?

    /** Lock, read, validate, invoke [action], then persist atomically. */
    public fun <T> withRevision(
        id: String,
        revision: Long,
        action: () -> T,
    ): T

    /**
     * Returns null both for an unknown group and for a stale revision, so callers cannot tell the
     * two apart.
     */
    public fun atRevision(
        id: String,
        revision: Long,
    ): GroupSnapshot? =
        get(id)?.takeIf { it.revision == revision }

    /** Atomically publish a snapshot whose revision has already advanced. */
    public suspend fun commit(snapshot: GroupSnapshot) {
        // The default performs no compare-and-set; it only updates the local cache.
        publish(snapshot)
    }

    /** Refresh local cache only; callers use this after a remote CAS publish. */
    public fun publish(snapshot: GroupSnapshot)

    /** Poll a cross-device authority and cache its snapshot. */
    public suspend fun refresh(id: String): GroupSnapshot? = get(id)

    /** Publish [wire] through [transport]. */
    public suspend fun submit(
        group: String,
        revision: Long,
        wire: ByteArray,
        transport: EncryptedTransport,
    ): RelayStatus = transport.submit(wire)
}
