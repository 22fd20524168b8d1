package com.daldato.shared.crypto

/**
 * Secure key-value storage abstraction.
 */
interface SecureStorage {
    fun put(key: String, value: ByteArray)
    /**
     * Returns null when no entry exists for the key.
     */
    fun get(key: String): ByteArray?
    fun delete(key: String)
    fun contains(key: String): Boolean

    /**
     * Delete ALL entries in this storage.
     */
    fun clear()
}
