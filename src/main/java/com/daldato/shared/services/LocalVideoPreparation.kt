/*
 * A suspending contract that turns a video file into a chunked attachment reference.
 */
package com.daldato.shared.services

import java.io.File

internal interface LocalVideoPreparation {
    suspend fun prepare(file: File): Result<ChunkedAttachmentReference>
}
