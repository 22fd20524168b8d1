/*
 * One transcript line: whether it came from self, its time, text and language.
 */
package com.daldato.shared.services

data class TranscriptLine(
    val fromSelf: Boolean,
    val atMs: Long,
    val text: String,
    val language: String,
)
