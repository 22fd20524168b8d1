/*
 * Indexes one sent message and the account's contact metadata, then checks that each query finds
 * only the record it should.
 */
package com.daldato.shared.services

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrivateSearchServiceTest {
    @Test
    fun sentMessageAndContactAreFound() = runBlocking {
        val relay = testRelay()
        val me = TestInstall()
        val friend = TestInstall()
        val conversation = befriend(me, friend)
        // The friend's pre-key goes on the relay before me sends to that device.
        friend.services.messaging(relay.connect(friend.device.value)).publishPreKey().getOrThrow()
        val transport = relay.connect(me.device.value)
        val sent = me.services.messaging(transport).send(friend.device, conversation, "Meet at the pier").getOrThrow()
        val search = me.services.search(transport)
        search.indexMessage(sent).getOrThrow()
        search.indexMetadata().getOrThrow()
        // Full-width letters match their plain forms.
        assertEquals(listOf(sent.value), search.query("ＰＩＥＲ").getOrThrow().map { it.source })
        // The single letter b finds only the contact that befriend named B, whatever the case,
        // because the indexed message text has no b in it.
        assertEquals(listOf(SearchKind.CONTACT to friend.user.value), search.query("b").getOrThrow().map { it.kind to it.source })
    }
}
