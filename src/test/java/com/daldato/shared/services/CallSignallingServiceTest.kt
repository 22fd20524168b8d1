/*
 * Checks that a call offer to a newly befriended contact, with only their pre-key published and no
 * session built yet, reaches them as an incoming call.
 */
package com.daldato.shared.services

import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CallSignallingServiceTest {
    /** Right after the contact is added, before anything has built a session with them, as a keypad call does. */
    @Test
    fun anOfferToANewContactBuildsTheSessionAndRings() = runBlocking {
        val relay = testRelay()
        val me = TestInstall()
        val friend = TestInstall()
        befriend(me, friend)
        friend.services.messaging(relay.connect(friend.device.value)).publishPreKey().getOrThrow()
        val (caller, callee) = listOf(me, friend).map { it.services.signalling(relay.connect(it.device.value)) }
        // No session is established first, so the request itself has to build it from the friend's
        // published pre-key.
        val call = caller.request(friend.device, room = UUID.randomUUID().toString()).getOrThrow()
        assertEquals(1, callee.receive().getOrThrow())
        // The single incoming call on the callee's side carries the id the caller got back.
        assertEquals(call, callee.incoming().single().id)
    }
}
