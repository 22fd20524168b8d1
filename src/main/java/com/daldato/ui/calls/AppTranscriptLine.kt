package com.daldato.ui.calls

/** One line of call speech. */
data class AppTranscriptLine(
    val fromSelf: Boolean,
    val atMs: Long,
    val text: String,
    val language: String,
)
