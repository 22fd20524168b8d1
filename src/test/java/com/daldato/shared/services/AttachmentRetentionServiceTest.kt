/*
 * Removes the blob of an expired message's attachment while another message's attachment stays.
 * Two documents are prepared, uploaded and each bound to a message id. Then the references of
 * message "due" are expired inside a state transaction, and a new retention service's recover run
 * deletes exactly the blob left unreferenced.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.AndroidSecureStorage
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AttachmentRetentionServiceTest {
    @Test
    fun expiredMessageAttachmentIsRemoved() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val state = LocalServiceStore(AndroidSecureStorage(context, "services"))
        val spool = AndroidSecureStorage(context, "spool")
        val blobs = FileEncryptedAttachmentStore(Files.createTempDirectory("blobs").toFile())
        val attachments = AttachmentService(blobs, spool, state)
        val kept = attachments.prepare(AttachmentKind.DOCUMENT, "text/plain", "kept".toByteArray()).getOrThrow()
        val due = attachments.prepare(AttachmentKind.DOCUMENT, "text/plain", "due".toByteArray()).getOrThrow()
        listOf(kept, due).forEach { attachments.upload(it.id).getOrThrow() }
        attachments.bind(com.daldato.shared.domain.MessageId("kept"), kept.id)
        attachments.bind(com.daldato.shared.domain.MessageId("due"), due.id)
        // Message expiry hands the expired message to this, as ApplicationServices wires it.
        state.transaction { expireAttachmentReferences(it, "due") }
        // The recover run reports one removal, the blob of "due".
        assertEquals(1, AttachmentRetentionService(blobs, spool, state).recover().getOrThrow())
        // Reading the removed blob must fail.
        assertTrue(runCatching { blobs.get(due.id) }.isFailure)
        // The kept attachment still downloads and decrypts to its original text.
        assertEquals("kept", attachments.download(kept).getOrThrow().decodeToString())
    }
}
