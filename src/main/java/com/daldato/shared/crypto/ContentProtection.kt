package com.daldato.shared.crypto

import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The symmetric primitives that content at rest and in transit is sealed with: SHA-256 digests,
 * HMAC-SHA256, HKDF-SHA256 key derivation and AES-256-GCM, whose ciphertext carries its 16-byte
 * tag at the end.
 */
object ContentProtection {
    private val secureRandom = SecureRandom()

    fun random(size: Int): ByteArray = ByteArray(size).also(secureRandom::nextBytes)

    fun hash(input: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(input)

    fun mac(key: ByteArray, input: ByteArray): ByteArray = hmac("HmacSHA256", key, input)

    /** HKDF-SHA256 (RFC 5869) of [key] with [salt], bound to [info]; 32 bytes. */
    fun derive(key: ByteArray, salt: ByteArray, info: String): ByteArray {
        val pseudoRandom = hmac("HmacSHA256", salt, key)
        return try {
            hmac("HmacSHA256", pseudoRandom, info.encodeToByteArray() + byteArrayOf(1))
        } finally {
            pseudoRandom.fill(0)
        }
    }

    fun encrypt(key: ByteArray, nonce: ByteArray, associatedData: ByteArray, plaintext: ByteArray): ByteArray =
        gcm(Cipher.ENCRYPT_MODE, key, nonce, associatedData).doFinal(plaintext)

    /** Throws when the tag does not match the key, nonce, associated data and ciphertext. */
    fun decrypt(key: ByteArray, nonce: ByteArray, associatedData: ByteArray, ciphertext: ByteArray): ByteArray =
        gcm(Cipher.DECRYPT_MODE, key, nonce, associatedData).doFinal(ciphertext)

    /** The TURN REST credential: Base64 of HMAC-SHA1 over the time-limited user name. */
    fun coturnRestPassword(secret: ByteArray, username: String): String =
        Base64.getEncoder().encodeToString(hmac("HmacSHA1", secret, username.encodeToByteArray()))

    private fun hmac(algorithm: String, key: ByteArray, input: ByteArray): ByteArray =
        Mac.getInstance(algorithm).run {
            init(SecretKeySpec(key, algorithm))
            doFinal(input)
        }

    private fun gcm(mode: Int, key: ByteArray, nonce: ByteArray, associatedData: ByteArray): Cipher {
        require(key.size == 32 && nonce.size == 12)
        return Cipher.getInstance("AES/GCM/NoPadding").apply {
            init(mode, SecretKeySpec(key, "AES"), GCMParameterSpec(128, nonce))
            updateAAD(associatedData)
        }
    }
}
