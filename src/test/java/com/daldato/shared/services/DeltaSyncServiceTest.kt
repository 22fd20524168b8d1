/*
 * Tests, over one shared test relay, how account-wide synchronization behaves between installs
 * that have been made friends. In the first test a tablet is linked to alice's account after she
 * has already written to bob, gets that earlier message through the synchronization service, and
 * then receives its own copy of a new text sent through account messaging. The second test runs a
 * sync record and a read of a received message side by side. In each test the recipient's pre-key
 * is published before anything is sent to it.
 */
package com.daldato.shared.services

import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeltaSyncServiceTest {
    @Test
    fun historyReachesALinkedDeviceAndNewTextsFanOutToIt() = runBlocking {
        val relay = testRelay()
        val alice = TestInstall()
        val bob = TestInstall()
        val conversation = befriend(alice, bob)
        val aliceTransport = relay.connect(alice.device.value)
        val atBob = bob.services.messaging(relay.connect(bob.device.value))
        // Bob's pre-key goes up before alice's first send; every relayed exchange in these tests
        // keeps that order.
        atBob.publishPreKey().getOrThrow()
        val before = alice.services.messaging(aliceTransport).send(bob.device, conversation, "before").getOrThrow()
        // A second install for alice's own user, built with manageDevices off, which becomes the
        // linked side.
        val tablet = TestInstall(alice.user, manageDevices = false)
        link(alice, tablet, relay)
        val tabletTransport = relay.connect(tablet.device.value)
        // As in each pass of the runtime: widen the account's participants, publish, send the batch.
        ProductionPeerDirectory.synchronize(alice.services, alice.device, aliceTransport, mutableMapOf(), null) {}
        val sync = alice.services.synchronization(aliceTransport)
        sync.publishHistory()
        // The tablet gets history only after publishHistory and send on alice's side; its receive
        // then stores it, so its repository lists exactly the one earlier message.
        sync.send(tablet.device).getOrThrow()
        tablet.services.synchronization(tabletTransport).receive().getOrThrow()
        assertEquals(listOf(before), tablet.services.repositories.getByConversation(conversation, 10, 0).getOrThrow().map { it.messageId })
        val fanout = alice.services.accountMessaging(aliceTransport)
        val copies = fanout.send(bob.user, conversation, "after").getOrThrow()
        // send returns one Result per device; keeping only the successes must leave bob's device
        // and the tablet, and not alice's own sending device.
        assertEquals(setOf(bob.device, tablet.device), copies.filterValues { it.isSuccess }.keys)
        val atTablet = tablet.services.messaging(tabletTransport)
        // Exactly one message waits for the tablet, the fan-out copy of "after".
        assertEquals(1, atTablet.receive().getOrThrow())
        assertEquals("after", atTablet.read(copies.getValue(tablet.device).getOrThrow()).getOrThrow())
        // duplicateCopies is expected to hold just the id of the tablet's copy.
        assertEquals(setOf(copies.getValue(tablet.device).getOrThrow()), fanout.duplicateCopies())
    }

    /**
     * A sync record signs under the services store and a received message's read checks trust
     * under the native store: run side by side, neither may wait on the other for good.
     */
    @Test
    fun syncRecordsAndReadsOfReceivedMessagesRunSideBySide() = runBlocking {
        val relay = testRelay()
        val alice = TestInstall()
        val bob = TestInstall()
        val conversation = befriend(alice, bob)
        val bobTransport = relay.connect(bob.device.value)
        val atBob = bob.services.messaging(bobTransport)
        atBob.publishPreKey().getOrThrow()
        val hello = alice.services.messaging(relay.connect(alice.device.value)).send(bob.device, conversation, "hello").getOrThrow()
        atBob.receive().getOrThrow()
        val sync = bob.services.synchronization(bobTransport)
        val chat = checkNotNull(bob.services.repositories.getById(conversation).getOrThrow())
        val finished = ConcurrentLinkedQueue<Result<Unit>>()
        // Each worker repeats its step 200 times on a daemon thread and adds its outcome to a
        // concurrent queue, so a failure is carried back to the test thread rather than lost.
        fun work(step: suspend () -> Unit) = thread(isDaemon = true) { finished += runCatching { runBlocking { repeat(200) { step() } } } }
        // Both threads are started before either is joined, so their steps overlap; each join
        // gives up after 60 seconds.
        listOf(work { sync.recordConversation(chat) }, work { assertEquals("hello", atBob.read(hello).getOrThrow()) }).forEach { it.join(60_000) }
        // Rethrows any failure caught on a worker; a worker still blocked past its join timeout
        // adds no outcome, so the size of two is what shows both finished.
        finished.forEach { it.getOrThrow() }
        assertEquals(2, finished.size)
    }
}
