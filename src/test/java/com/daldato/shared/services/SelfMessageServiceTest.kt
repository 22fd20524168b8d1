/*
 * Sends a note to self through the synchronization service, then checks that it keeps its text and
 * author and is still listed after the services are reopened.
 */
package com.daldato.shared.services

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SelfMessageServiceTest {
    @Test
    fun notesToSelfGoThroughTheSyncJournalAndStay() = runBlocking {
        val install = TestInstall()
        val sync = install.services.synchronization(testRelay().connect(install.device.value))
        val sent = install.services.selfMessages(sync).send("buy milk").getOrThrow()
        // Reopening reads the note back from the same database.
        assertEquals(listOf(sent), install.reopen().selfMessages().list().getOrThrow())
        assertEquals("buy milk" to install.device, sent.text to sent.author)
    }
}
