/*
 * Checks that privacy preferences survive reopening the install. It also checks that a block
 * recorded through the synchronization service stops sends to that user until it is recorded as
 * lifted. Bob's pre-key is published first, so the send after lifting can succeed.
 */
package com.daldato.shared.services

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrivacyServiceTest {
    @Test
    fun preferencesPersistAndASyncedBlockStopsSendingUntilLifted() = runBlocking {
        val relay = testRelay()
        val alice = TestInstall()
        val bob = TestInstall()
        val conversation = befriend(alice, bob)
        val transport = relay.connect(alice.device.value)
        bob.services.messaging(relay.connect(bob.device.value)).publishPreKey().getOrThrow()
        val privacy = alice.services.privacy
        privacy.set(alice.device, PrivacyPreferences(readReceipts = true, showPresence = true))
        // Read back through reopen rather than the live service, so the equal value must come from
        // storage.
        assertEquals(PrivacyPreferences(readReceipts = true, showPresence = true), alice.reopen().privacy.preferences())
        // A device with history sync blocks through the sync journal, as the runtime does.
        val sync = alice.services.synchronization(transport)
        val messaging = alice.services.messaging(transport)
        sync.recordBlock(bob.user, true)
        assertTrue(alice.services.privacy.isBlocked(bob.user))
        // The blocked send fails with BLOCKED inside its Result rather than throwing.
        val refused = messaging.send(bob.device, conversation, "hi").exceptionOrNull() as ApplicationServiceException
        assertEquals(ApplicationFailure.BLOCKED, refused.failure)
        sync.recordBlock(bob.user, false)
        assertTrue(messaging.send(bob.device, conversation, "hi again").isSuccess)
    }
}
