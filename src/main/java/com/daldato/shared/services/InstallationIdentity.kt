/*
 * Returns this installation's device id, creating a random UUID on first use and reading it back
 * afterwards, all inside storage.exclusive.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.TransactionalSecureStorage
import com.daldato.shared.domain.DeviceId
import java.util.UUID

internal class InstallationIdentity(private val storage: TransactionalSecureStorage) {
    fun loadOrCreate() = storage.exclusive {
        val encoded: ByteArray? = storage.get(KEY)
        try {
            if (encoded != null) {
                val value = encoded.decodeToString()
                // Only a canonical UUID string is accepted: it must parse and print back
                // identically, so uppercase text fails.
                require(UUID.fromString(value).toString() == value)
                DeviceId(value)
            } else {
                // Once allocated, a missing identity is an error rather than first use.
                check(!storage.contains(ALLOCATED_KEY)) { "Installation identity unavailable" }
                val value = UUID.randomUUID().toString()
                // The allocated marker is written before the id, and both stay set, so a later
                // missing id trips the check above.
                storage.put(ALLOCATED_KEY, byteArrayOf(1))
                storage.put(KEY, value.encodeToByteArray())
                DeviceId(value)
            }
        } finally {
            encoded?.fill(0)
        }
    }
    private companion object {
        const val KEY = "installation-did-v1"
        const val ALLOCATED_KEY = "installation-allocated-v1"
    }
}
