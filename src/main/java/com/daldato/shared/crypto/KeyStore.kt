package com.daldato.shared.crypto

/**
 * Platform-specific key storage interface
 */
interface KeyStore {
    /**
     * Store a key in the keystore
     *
     * @param keyId Unique identifier for the key
     * @param keyMaterial Key material to store
     */
    fun store(keyId: String, keyMaterial: ByteArray)

    /**
     * Retrieve a key from the keystore
     *
     * @param keyId Unique identifier for the key
     * @return Key material, or null if not found
     */
    fun retrieve(keyId: String): ByteArray?

    /**
     * Check if a key exists in the keystore
     */
    fun exists(keyId: String): Boolean

    /**
     * Delete a key from the keystore
     */
    fun delete(keyId: String)

    /**
     * Rotate all keys with a new master key
     */
    fun rotateAll(newMasterKey: ByteArray)
}
