/*
 * Reads a regular file of 1 byte to 16 MiB fully into memory, copying it through an 8 KiB buffer.
 */
package com.daldato.shared.services

import java.io.File

fun boundedImageInput(file: File): ByteArray {
    // Empty, missing or oversized files fail here with IllegalArgumentException before the file is
    // opened.
    require(file.isFile && file.length() in 1..16777216L)
    val output = SensitiveImageOutput(16777216)
    val buffer = ByteArray(8192)
    try {
        file.inputStream().use { input ->
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                output.write(buffer, 0, read)
            }
        }
        return output.toByteArray()
    } finally {
        // Wipe the read buffer before releasing the output.
        buffer.fill(0)
        output.close()
    }
}
