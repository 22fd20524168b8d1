package com.daldato.shared.services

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
        atBob.publishPreKey().getOrThrow()
        val before = alice.services.messaging(aliceTransport).send(bob.device, conversation, "before").getOrThrow()
        val tablet = TestInstall(alice.user, manageDevices = false)
        link(alice, tablet, relay)
        val tabletTransport = relay.connect(tablet.device.value)
        // As in each pass of the runtime: widen the account's participants, publish, send the batch.
        ProductionPeerDirectory.synchronize(alice.services, alice.device, aliceTransport, mutableMapOf(), null) {}
        val sync = alice.services.synchronization(aliceTransport)
        sync.publishHistory()
        sync.send(tablet.device).getOrThrow()
        tablet.services.synchronization(tabletTransport).receive().getOrThrow()
        assertEquals(listOf(before), tablet.services.repositories.getByConversation(conversation, 10, 0).getOrThrow().map { it.messageId })
        val fanout = alice.services.accountMessaging(aliceTransport)
        val copies = fanout.send(bob.user, conversation, "after").getOrThrow()
        assertEquals(setOf(bob.device, tablet.device), copies.filterValues { it.isSuccess }.keys)
        val atTablet = tablet.services.messaging(tabletTransport)
        assertEquals(1, atTablet.receive().getOrThrow())
        assertEquals("after", atTablet.read(copies.getValue(tablet.device).getOrThrow()).getOrThrow())
        assertEquals(setOf(copies.getValue(tablet.device).getOrThrow()), fanout.duplicateCopies())
    }
}
