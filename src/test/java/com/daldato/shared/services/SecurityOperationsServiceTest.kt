/*
 * Builds an account with a contact and an uploaded attachment, then runs the confirmed
 * logout-and-wipe. It then checks that records, settings and stored blobs are gone and that the
 * install can no longer be reopened.
 */
package com.daldato.shared.services

import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SecurityOperationsServiceTest {
    @Test
    fun logoutAndWipeLeavesNoAccountData() = runBlocking {
        val me = TestInstall()
        // The contact gives the wipe something to remove.
        befriend(me, TestInstall())
        val blobs = FileEncryptedAttachmentStore(Files.createTempDirectory("blobs").toFile())
        val spool = testStorage()
        val attachments = me.services.attachments(blobs, spool)
        val note = attachments.prepare(AttachmentKind.DOCUMENT, "text/plain", "note".toByteArray()).getOrThrow()
        attachments.upload(note.id).getOrThrow()
        // The recovery service works over the same database, blob store and spool that the
        // attachment used.
        val recovery = RetentionRecoveryService(me.database, blobs, spool, null, me.native)
        // One attachment job and the database wipe.
        assertEquals(2, me.services.securityOperations(recovery).logoutAndWipe(confirmed = true).getOrThrow())
        val repositories = me.services.repositories
        // The sum is zero only when both lists are empty.
        assertEquals(0, repositories.getAll().getOrThrow().size + repositories.getAllContacts().getOrThrow().size)
        assertNull(me.database.saatvaDatabaseQueries.selectAccountSettings(me.user.value).executeAsOneOrNull())
        assertTrue(runCatching { blobs.get(note.id) }.isFailure)
        // Reopening the install after the wipe must fail.
        assertTrue(runCatching { me.reopen() }.isFailure)
    }
}
