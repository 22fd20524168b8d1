/*
 * Reads and updates one JSON-encoded AuthorityState record under a fixed key, holding
 * storage.exclusive for each whole access so decoding, the caller's block and the write-back
 * happen as one unit. Both read and transaction go through access, but only transaction re-encodes
 * and saves the state after the block. A read on a store with neither record nor marker still
 * creates and saves a fresh state. Decoded bytes, written payloads and the pepper are zeroed once
 * used.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.ContentProtection
import com.daldato.shared.crypto.TransactionalSecureStorage

internal class IdentityAuthorityStore(
    private val storage: TransactionalSecureStorage
) {
    fun <T> transaction(block: (AuthorityState) -> T): T = access(true, block)

    fun <T> read(block: (AuthorityState) -> T): T = access(false, block)

    private fun <T> access(write: Boolean, block: (AuthorityState) -> T) = storage.exclusive {
        var encoded: ByteArray? = storage.get(KEY)
        val state = try {
            encoded?.let {
                try {
                    // Any parse or decode failure is rethrown as one generic
                    // IllegalArgumentException.
                    serviceJson.decodeFromString(AuthorityState.serializer(), it.decodeToString())
                } catch (_: Exception) {
                    throw IllegalArgumentException("Invalid service payload")
                }
            } ?: run {
                // Once the marker exists, a missing record means the state was
                // lost or removed, not first use.
                check(!storage.contains(INITIALIZED_KEY)) { "Identity authority unavailable" }
                storage.put(INITIALIZED_KEY, byteArrayOf(1))
                AuthorityState(pepper = ContentProtection.random(32)).also {
                    encoded = serviceJson.encodeToString(
                        AuthorityState.serializer(),
                        it
                    ).encodeToByteArray()
                    storage.put(KEY, encoded!!)
                }
            }
        } finally {
            // Zeroes the stored bytes, or the freshly encoded first-use bytes, whether decoding
            // succeeded or threw.
            encoded?.fill(0)
        }
        try {
            require(state.version == 1 && state.pepper.size == 32)
            val result = block(state)
            // Limits are checked after the block, so a block that pushes accounts to, say, 10,001
            // throws, and a transaction then saves nothing.
            require(
                state.accounts.size <= 10_000 &&
                state.devices.size <= 20_000 &&
                state.tokens.size <= 20_000 &&
                state.challenges.size <= 1_000 &&
                state.oidcChallenges.size <= 1_000 &&
                state.backendOtps.size <= 1_000 &&
                state.developmentChallenges.size <= 1_000 &&
                state.developmentConversations.size <= 10_000 &&
                state.rates.size <= 20_000 &&
                state.calls.size <= 1_000 &&
                state.consents.size <= 10_000
            )
            if (write) {
                val payload = serviceJson.encodeToString(
                    AuthorityState.serializer(),
                    state
                ).encodeToByteArray()
                try {
                    require(payload.size <= 6_291_456)
                    storage.put(KEY, payload)
                } finally {
                    payload.fill(0)
                }
            }
            result
        } finally {
            // The pepper is wiped even if the block throws, so the state must not be kept or used
            // after access returns.
            state.pepper.fill(0)
        }
    }

    private companion object {
        const val KEY = "identity-authority-v1"
        const val INITIALIZED_KEY = "identity-authority-initialized"
    }
}
