/*
 * Checks both delete scopes between two befriended installs over a test relay. A FOR_ME delete
 * stays on alice's device with no deliveries. A FOR_EVERYONE delete is queued, sent on alice's
 * recovery pass and applied by bob, and bob's receipt on his own recovery pass turns it into
 * APPLIED. Deliveries move only when recover and receive run, so the test calls them in that order
 * on each side.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeleteScope
import com.daldato.shared.domain.DeletionDelivery
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MessageDeletionServiceTest {
    @Test
    fun deleteForMeStaysLocalAndForEveryoneReportsItsDelivery() = runBlocking {
        val relay = testRelay()
        val alice = TestInstall()
        val bob = TestInstall()
        val conversation = befriend(alice, bob)
        val aliceTransport = relay.connect(alice.device.value)
        val bobTransport = relay.connect(bob.device.value)
        val atBob = bob.services.messaging(bobTransport)
        atBob.publishPreKey().getOrThrow()
        val fromAlice = alice.services.messaging(aliceTransport)
        val mine = fromAlice.send(bob.device, conversation, "only mine").getOrThrow()
        val shared = fromAlice.send(bob.device, conversation, "for everyone").getOrThrow()
        atBob.receive().getOrThrow()
        val aliceDeletes = alice.services.deletions(aliceTransport)
        val bobDeletes = bob.services.deletions(bobTransport)
        aliceDeletes.delete(mine, DeleteScope.FOR_ME).getOrThrow()
        aliceDeletes.delete(shared, DeleteScope.FOR_EVERYONE).getOrThrow()
        // Right after deleting, the FOR_ME message has no delivery entries and the shared one has
        // a single QUEUED entry.
        assertEquals(emptyList<DeletionDelivery>() to listOf(DeletionDelivery.QUEUED), aliceDeletes.deliveries(mine) to aliceDeletes.deliveries(shared))
        aliceDeletes.recover().getOrThrow()
        // Bob receives exactly one deletion, the shared one.
        assertEquals(1, bobDeletes.receive().getOrThrow())
        // Bob's applied receipt goes out on his next recovery pass.
        bobDeletes.recover().getOrThrow()
        aliceDeletes.receive().getOrThrow()
        assertEquals(listOf(DeletionDelivery.APPLIED), aliceDeletes.deliveries(shared))
        val bobCopies = bob.services.repositories
        assertEquals(DeleteScope.FOR_ME, alice.services.repositories.getById(mine).getOrThrow()?.deletedScope)
        // Bob's copy of the FOR_ME message is not marked deleted, while his copy of the shared one
        // is.
        assertNull(bobCopies.getById(mine).getOrThrow()?.deletedAt)
        assertNotNull(bobCopies.getById(shared).getOrThrow()?.deletedAt)
    }
}
