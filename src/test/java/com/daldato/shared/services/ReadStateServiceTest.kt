/*
 * Traces a read receipt from Bob back to Alice. Alice sends, Bob receives the message and marks it
 * read, and Alice's read-state service applies the receipt to her stored copy.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.MessageStatus
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReadStateServiceTest {
    @Test
    fun readReceiptMarksTheSendersCopyRead() = runBlocking {
        val relay = testRelay()
        val alice = TestInstall()
        val bob = TestInstall()
        val conversation = befriend(alice, bob)
        val aliceTransport = relay.connect(alice.device.value)
        val bobTransport = relay.connect(bob.device.value)
        bob.services.messaging(bobTransport).publishPreKey().getOrThrow()
        val fromAlice = alice.services.messaging(aliceTransport)
        val id = fromAlice.send(bob.device, conversation, "seen?").getOrThrow()
        // Bob takes the message off the relay before marking it read.
        bob.services.messaging(bobTransport).receive().getOrThrow()
        // Bob turns read receipts on before markRead runs.
        bob.services.privacy.set(bob.device, PrivacyPreferences(readReceipts = true))
        bob.services.readStates(bobTransport).markRead(id).getOrThrow()
        // Alice's receive reports 1, for the single receipt Bob sent.
        assertEquals(1, alice.services.readStates(aliceTransport).receive().getOrThrow())
        assertEquals(MessageStatus.READ, fromAlice.message(id).getOrThrow()?.status)
    }
}
