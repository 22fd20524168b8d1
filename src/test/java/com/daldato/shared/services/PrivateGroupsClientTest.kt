package com.daldato.shared.services

import com.daldato.stubs.backend.ReleaseBackendStandIn
import com.daldato.ui.communities.StandInAccount
import com.daldato.ui.onboarding.RuntimeCommunication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A private group through each member's runtime groups client and sender, as ui/ gets them. */
@RunWith(RobolectricTestRunner::class)
class PrivateGroupsClientTest {
    @Test
    fun aGroupIsMadeWrittenToRenamedAndLeft() = runBlocking {
        val asha = StandInAccount(standIn)
        val ravi = StandInAccount(standIn)
        // Each is the other's contact, so each runtime knows the other's devices.
        for ((from, to) in listOf(asha to ravi, ravi to asha)) {
            to.runtime.setDiscoverable(true).getOrThrow()
            val contact = from.await { from.runtime.addContactByEmail(to.email, "Friend").getOrNull() }
            from.await { from.runtime.peers[contact] }
        }
        val group = asha.runtime.groupsClient.create("Walkers", setOf(ravi.user), null).getOrThrow().id
        RuntimeCommunication(asha.runtime, asha.http, CoroutineScope(SupervisorJob())).sender.sendText(group, "seven tomorrow", null).getOrThrow()
        ravi.await { ravi.runtime.services?.repositories?.getByConversation(group, 10, 0)?.getOrNull()?.takeIf { it.isNotEmpty() } }
        asha.runtime.groupsClient.rename(group, "Morning walkers").getOrThrow()
        ravi.await { ravi.runtime.groupsClient.profile(group).getOrNull()?.takeIf { it.name == "Morning walkers" } }
        ravi.runtime.groupsClient.leave(group).getOrThrow()
        val left = asha.await { asha.runtime.groupsClient.profile(group).getOrNull()?.takeIf { it.members.size == 1 } }
        assertEquals(asha.user, left.members.single().user)
    }

    companion object {
        private lateinit var standIn: ReleaseBackendStandIn

        @BeforeClass @JvmStatic fun start() {
            standIn = ReleaseBackendStandIn().start()
        }

        @AfterClass @JvmStatic fun stop() {
            if (::standIn.isInitialized) standIn.stop()
        }
    }
}
