package com.daldato.shared.domain

/** A picked file's raw bytes with its MIME type and name. */
data class GroupPickedFile(
    val bytes: ByteArray,
    val mime: String,
    val name: String,
) {
    // Keeps the file contents and name out of logs.
    override fun toString(): String = "GroupPickedFile(redacted)"
}
