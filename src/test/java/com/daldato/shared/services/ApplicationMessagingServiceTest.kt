/*
 * Sends texts between installs through each install's messaging service, with every device
 * connected to a shared test relay. In each test the installs are befriended to get a
 * conversation, and the receiving device publishes a pre-key before anyone sends to it. Each
 * receive call reports how many texts it took in. Reading a text by id then gives back its content
 * and its quiet flag.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.MessageStatus
import com.daldato.shared.messaging.EncryptedRelay
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApplicationMessagingServiceTest {
    @Test
    fun textBetweenTwoAccountsWithQuietSendAndRetry() = runBlocking {
        val relay = testRelay()
        val alice = TestInstall()
        val bob = TestInstall()
        val conversation = befriend(alice, bob)
        // Built as the runtime builds them under the production policy.
        val fromAlice = alice.services.messaging(relay.connect(alice.device.value), holdUnknownSenders = true, verifyOnEstablish = false)
        val atBob = bob.services.messaging(relay.connect(bob.device.value), holdUnknownSenders = true, verifyOnEstablish = false)
        // Bob's pre-key is published before Alice's first send, the order every test here keeps.
        atBob.publishPreKey().getOrThrow()
        val hello = fromAlice.send(bob.device, conversation, "hello").getOrThrow()
        val quiet = fromAlice.send(bob.device, conversation, "psst", quiet = true).getOrThrow()
        // Both texts arrive in one receive, so it reports 2.
        assertEquals(2, atBob.receive().getOrThrow())
        // Each id is paired with its text and quiet flag: "hello" is not quiet and "psst" is.
        assertEquals(listOf("hello" to false, "psst" to true), listOf(hello, quiet).map { atBob.read(it).getOrThrow() to atBob.isQuiet(it).getOrThrow() })
        // Before the retry the sender knows only that the text went out.
        assertEquals(MessageStatus.SENT, fromAlice.message(hello).getOrThrow()?.status)
        // The retry resends the same envelope and learns that Bob acknowledged it.
        fromAlice.retry(bob.device, conversation, "hello", hello).getOrThrow()
        // After the retry, the same message record reports DELIVERED.
        assertEquals(MessageStatus.DELIVERED, fromAlice.message(hello).getOrThrow()?.status)
    }

    @Test
    fun aTextForADeletedChatDoesNotBlockOtherChats() = runBlocking {
        val relay = testRelay()
        val alice = TestInstall()
        val bob = TestInstall()
        val carol = TestInstall()
        val withAlice = befriend(alice, bob)
        val withCarol = befriend(carol, bob)
        val atBob = bob.services.messaging(relay.connect(bob.device.value))
        // Two pre-keys are published, one for each of the two senders, Alice and Carol.
        repeat(2) { atBob.publishPreKey().getOrThrow() }
        // Bob deletes his chat with Alice; she writes again, then Carol writes.
        bob.services.repositories.delete(withAlice).getOrThrow()
        alice.services.messaging(relay.connect(alice.device.value)).send(bob.device, withAlice, "still there?").getOrThrow()
        val hi = carol.services.messaging(relay.connect(carol.device.value)).send(bob.device, withCarol, "hi").getOrThrow()
        // Only Carol's text is counted. Alice's text for the deleted chat is not, yet it does not
        // stop Carol's from being read.
        assertEquals(1, atBob.receive().getOrThrow())
        assertEquals("hi", atBob.read(hi).getOrThrow())
    }

    @Test
    fun aFullRelayTakesNewTextsOnceOlderOnesAreDelivered() = runBlocking {
        // With a capacity of 1 the relay holds a single undelivered text, so "two" fits only after
        // "one" has been received.
        val relay = EncryptedRelay({ DeviceId(it) }, capacity = 1)
        val alice = TestInstall()
        val bob = TestInstall()
        val conversation = befriend(alice, bob)
        val fromAlice = alice.services.messaging(relay.connect(alice.device.value))
        val atBob = bob.services.messaging(relay.connect(bob.device.value))
        atBob.publishPreKey().getOrThrow()
        fromAlice.send(bob.device, conversation, "one").getOrThrow()
        assertEquals(1, atBob.receive().getOrThrow())
        val two = fromAlice.send(bob.device, conversation, "two").getOrThrow()
        // The second receive again reports 1, the text that the earlier delivery made room for.
        assertEquals(1, atBob.receive().getOrThrow())
        assertEquals("two", atBob.read(two).getOrThrow())
    }
}
