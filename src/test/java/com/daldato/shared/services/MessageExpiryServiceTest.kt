/*
 * Sets a 30-second timer on a conversation before sending, then checks that cleanup erases the
 * message on both installs once each install's test clock is 31 seconds on, after which reading it
 * fails with EXPIRED.
 */
package com.daldato.shared.services

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MessageExpiryServiceTest {
    @Test
    fun disappearingMessageIsRemovedOnBothSidesWhenDue() = runBlocking {
        val relay = testRelay()
        val alice = TestInstall()
        val bob = TestInstall()
        val conversation = befriend(alice, bob)
        val atBob = bob.services.messaging(relay.connect(bob.device.value))
        atBob.publishPreKey().getOrThrow()
        // Set on alice's side only, before the send; bob's cleanup still finds his copy due.
        alice.services.expiry.configure(conversation, 30)
        val id = alice.services.messaging(relay.connect(alice.device.value)).send(bob.device, conversation, "soon gone").getOrThrow()
        atBob.receive().getOrThrow()
        // Nothing is due yet; 31 seconds later both copies are erased.
        assertEquals(0, bob.services.expiry.cleanup())
        listOf(alice, bob).forEach { it.clock += 31_000 }
        assertEquals(listOf(1, 1), listOf(alice, bob).map { it.services.expiry.cleanup() })
        // The message may remain as a row, but only with deletedAt set.
        assertNull(bob.services.repositories.getById(id).getOrThrow()?.takeIf { it.deletedAt == null })
        assertEquals(ApplicationFailure.EXPIRED, (atBob.read(id).exceptionOrNull() as ApplicationServiceException).failure)
    }
}
