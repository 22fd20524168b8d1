/*
 * Runs two LibSignalMessagingProvider instances against each other on throwaway file storage and
 * checks pairwise sessions, group messages, persistence across a restart, and typed failures.
 */
package com.daldato.shared.crypto

import com.daldato.shared.domain.DeviceId
import java.io.File
import java.nio.file.Files
import java.util.UUID
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LibSignalMessagingProviderTest {
    private val a = DeviceId("alice-device")
    private val b = DeviceId("bob-device")

    /**
     * Each call gets a new temp directory, and protect and unprotect pass bytes through unchanged,
     * so the tests run without a device keystore.
     */
    private fun storage(): TransactionalSecureStorage = object : ProtectedFileStorage(Files.createTempDirectory("signal").toFile()) {
        override fun protect(key: String, value: ByteArray) = value
        override fun unprotect(key: String, value: ByteArray) = value
        override fun commit(file: File, ciphertext: ByteArray) = file.writeBytes(ciphertext)
    }

    /**
     * Returns the reason of a MessagingSecurityException, or null when the block completes.
     */
    private fun failure(block: () -> Unit) = try { block(); null } catch (e: MessagingSecurityException) { e.reason }

    @Test
    fun sessionFromKyberPreKeyBundleCarriesMessagesBothWays() {
        val alice = LibSignalMessagingProvider(a, storage())
        val bob = LibSignalMessagingProvider(b, storage())
        // Alice opens the session from Bob's published pre-key bundle; after that, messages must
        // decrypt in both directions.
        alice.establishSession(b, bob.publishPreKey())
        assertEquals("hello", bob.decrypt(a, alice.encrypt(b, "hello".toByteArray())).decodeToString())
        assertEquals("reply", alice.decrypt(b, bob.encrypt(a, "reply".toByteArray())).decodeToString())
    }

    @Test
    fun senderKeyGroupMessageDecrypts() {
        val alice = LibSignalMessagingProvider(a, storage())
        val bob = LibSignalMessagingProvider(b, storage())
        val distribution = UUID.randomUUID()
        bob.acceptDistribution(a, alice.groupDistribution(distribution))
        assertEquals("group", bob.decryptGroup(a, alice.encryptGroup(distribution, "group".toByteArray())).decodeToString())
    }

    @Test
    fun keysAndSessionsPersistAcrossNewProvider() {
        val aliceStorage = storage()
        val alice = LibSignalMessagingProvider(a, aliceStorage)
        val bob = LibSignalMessagingProvider(b, storage())
        alice.establishSession(b, bob.publishPreKey())
        // A second provider on the same storage must load the same identity key and the same
        // session with Bob.
        val restarted = LibSignalMessagingProvider(a, aliceStorage)
        assertArrayEquals(alice.identityPublicKey(), restarted.identityPublicKey())
        assertTrue(restarted.hasSession(b))
        assertEquals("later", bob.decrypt(a, restarted.encrypt(b, "later".toByteArray())).decodeToString())
    }

    @Test
    fun replayAndChangedIdentityAreTypedFailures() {
        val alice = LibSignalMessagingProvider(a, storage())
        val bob = LibSignalMessagingProvider(b, storage())
        alice.establishSession(b, bob.publishPreKey())
        bob.decrypt(a, alice.encrypt(b, "hello".toByteArray()))
        val reply = bob.encrypt(a, "reply".toByteArray())
        alice.decrypt(b, reply)
        // Decrypting the reply a second time is reported as REPLAY.
        assertEquals(MessagingFailure.REPLAY, failure { alice.decrypt(b, reply) })
        // A provider for the same device id with fresh storage has a new identity, so Alice, who
        // already holds Bob's old one, gets UNTRUSTED_IDENTITY.
        val reinstalled = LibSignalMessagingProvider(b, storage())
        assertEquals(MessagingFailure.UNTRUSTED_IDENTITY, failure { alice.establishSession(b, reinstalled.publishPreKey()) })
    }

    @Test
    fun erasedGroupMessageIsNotSealedAgain() {
        val alice = LibSignalMessagingProvider(a, storage())
        val distribution = UUID.randomUUID()
        val id = UUID.randomUUID().toString()
        alice.sealGroupOnce(distribution, id, "group".toByteArray())
        alice.forgetMessage(b, id)
        // After forgetMessage, sealing the same message id again fails with STORAGE_FAILURE.
        assertEquals(MessagingFailure.STORAGE_FAILURE, failure { alice.sealGroupOnce(distribution, id, "group".toByteArray()) })
    }
}
