/*
 * Tracks the reassembly of one chunked attachment in transactional secure storage, under a
 * manifest key built from the assembly id. begin records a fingerprint of the reference and a slot
 * per chunk, or checks that fingerprint on resume. write stores chunks into slots, commit seals
 * the assembly once every chunk is present, and useChunk reads chunks after that. abort deletes
 * the slots and the manifest. Each step except abort loads a manifest that begin must already have
 * saved, and they run inside storage.exclusive.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.ContentProtection
import com.daldato.shared.crypto.TransactionalSecureStorage
import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import java.security.MessageDigest
import java.util.UUID
import kotlinx.serialization.Serializable

class SecureAttachmentAssembly(
    private val storage: TransactionalSecureStorage,
    private val id: String,
    private val authorize: (suspend () -> Boolean)? = null,
) {
    init {
        // Only canonical lowercase UUID text passes: an uppercase id parses but prints back in
        // lowercase, so the comparison fails.
        require(UUID.fromString(id).toString() == id)
    }
    private val manifest = "assembly-$id"
    /**
     * The raw manifest bytes are zeroed whether or not decoding succeeds, and any decode error is
     * turned into IllegalArgumentException; a missing manifest fails requireNotNull first.
     */
    private fun load(): AssemblyState = requireNotNull(storage.get(manifest)).let { bytes -> try { try { serviceJson.decodeFromString(AssemblyState.serializer(), bytes.decodeToString()) } catch (e: Exception) { throw IllegalArgumentException("Invalid service payload") } } finally { bytes.fill(0) } }
    private fun save(value: AssemblyState) {
        val bytes = serviceJson.encodeToString(AssemblyState.serializer(), value).encodeToByteArray()
        try { storage.put(manifest, bytes) } finally { bytes.fill(0) }
    }

    internal fun begin(ref: ChunkedAttachmentReference) = storage.exclusive {
        val referenceBytes = serviceJson.encodeToString(ChunkedAttachmentReference.serializer(), ref).encodeToByteArray()
        // The serialized reference is hashed and then zeroed, so only the hash is kept.
        val fingerprint = try { ContentProtection.hash(referenceBytes) } finally { referenceBytes.fill(0) }
        if (storage.contains(manifest)) {
            // An existing assembly may only be resumed for the same reference.
            require(MessageDigest.isEqual(load().fingerprint, fingerprint))
        } else {
            save(
                AssemblyState(
                    fingerprint = fingerprint,
                    slots = ref.chunks.map { UUID.randomUUID().toString() },
                    sizes = ref.chunks.map { it.plaintextSize },
                )
            )
        }
    }

    internal fun hasChunk(index: Int): Boolean = storage.exclusive {
        val state = load()
        // A chunk counts only if the manifest lists it and its slot still exists in storage.
        index in state.received && storage.contains("assembled-${state.slots[index]}")
    }

    internal fun write(index: Int, bytes: ByteArray) = storage.exclusive {
        val state = load()
        // Writes are refused after commit, and the length must equal the chunk's plaintext size;
        // an out-of-range index throws from the list lookup.
        require(!state.committed && bytes.size == state.sizes[index])
        storage.put("assembled-${state.slots[index]}", bytes)
        // The chunk is stored before the manifest is updated, so if the save fails the index stays
        // unrecorded and hasChunk reports false.
        save(state.copy(received = state.received + index))
    }

    internal fun commit() = storage.exclusive {
        val state = load()
        // With zero chunks all() is true, so an empty assembly commits at once.
        require(state.slots.indices.all { it in state.received && storage.contains("assembled-${state.slots[it]}") })
        save(state.copy(committed = true))
    }

    suspend fun <T> useChunk(index: Int, action: (ByteArray) -> T): T {
        // A denied authorization discards the whole assembly.
        authorize?.let { if (!it()) { abort(); throw CommunicationsException(CommunicationsFailure.NOT_AUTHORIZED) } }
        return storage.exclusive {
            val state = load()
            check(state.committed)
            val bytes = requireNotNull(storage.get("assembled-${state.slots[index]}"))
            // The buffer is zeroed after action returns or throws, so action must not keep the
            // array.
            try { action(bytes) } finally { bytes.fill(0) }
        }
    }

    fun abort() = storage.exclusive {
        // Without a manifest nothing is deleted, so a repeated abort has no effect.
        if (storage.contains(manifest)) {
            load().slots.forEach { storage.delete("assembled-$it") }
            storage.delete(manifest)
        }
    }
}

/**
 * A stored assembly: the reference fingerprint, one storage slot and plaintext size per chunk, the
 * chunks written so far and whether the whole file was committed.
 */
@Serializable
private data class AssemblyState(
    val fingerprint: ByteArray,
    val slots: List<String>,
    val sizes: List<Int>,
    val received: Set<Int> = emptySet(),
    val committed: Boolean = false,
)
