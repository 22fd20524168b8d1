/*
 * Records a voice message from a pipe already filled with a fixed recording, sends it from one
 * install to its friend and checks that the friend plays back the same bytes. RecordedPipe
 * replaces ParcelFileDescriptor.createPipe for this test class, so the capture reads a file rather
 * than the microphone.
 */
package com.daldato.shared.services

import android.Manifest
import android.os.ParcelFileDescriptor
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowParcelFileDescriptor

/**
 * 4 + 24 + 8 + 64 = 100 bytes: the OggS and OpusHead markers, each followed by zero padding, then
 * bytes 0 to 63.
 */
private val SPOKEN = "OggS".encodeToByteArray() + ByteArray(24) + "OpusHead".encodeToByteArray() + ByteArray(64) { it.toByte() }

/**
 * Stands in for the microphone: the recorder's pipe already holds an Ogg Opus recording, which the
 * capture reads to its end.
 */
@Implements(ParcelFileDescriptor::class)
class RecordedPipe : ShadowParcelFileDescriptor() {
    companion object {
        @Suppress("ACCIDENTAL_OVERRIDE")
        @JvmStatic @Implementation
        fun createPipe(): Array<ParcelFileDescriptor> {
            val file = File.createTempFile("voice", ".ogg").apply { writeBytes(SPOKEN); deleteOnExit() }
            // Both ends open the same file, read end first as createPipe returns them, so reading
            // starts at the recording's first byte.
            return arrayOf(ParcelFileDescriptor.MODE_READ_ONLY, ParcelFileDescriptor.MODE_WRITE_ONLY).map { ParcelFileDescriptor.open(file, it) }.toTypedArray()
        }
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordedPipe::class])
class VoiceMessageServiceTest {
    @Test
    fun recordedVoiceIsSentAndPlayedByThePeer() = runBlocking {
        val relay = testRelay()
        val me = TestInstall()
        val friend = TestInstall()
        val conversation = befriend(me, friend)
        val app = RuntimeEnvironment.getApplication()
        val blobs = FileEncryptedAttachmentStore(Files.createTempDirectory("blobs").toFile())
        // Both installs share one blob store, each with its own spool and a new relay connection.
        fun voice(install: TestInstall) = install.services.run {
            voiceMessages(attachments(blobs, testStorage()), relay.connect(install.device.value))
        }
        friend.services.messaging(relay.connect(friend.device.value)).publishPreKey().getOrThrow()
        // RECORD_AUDIO is granted before the capture starts.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val capture = AndroidOpusVoiceCapture(app)
        val speaker = voice(me)
        speaker.startCapture(capture, confirmed = true).getOrThrow()
        val sent = speaker.sendCapture(friend.device, conversation, capture, confirmed = true).getOrThrow()
        val listener = voice(friend)
        friend.services.messaging(relay.connect(friend.device.value)).receive().getOrThrow()
        // The played bytes must equal SPOKEN exactly, so nothing on the way changes the recording.
        listener.playback(sent).getOrThrow().useBytes { assertArrayEquals(SPOKEN, it) }
    }
}
