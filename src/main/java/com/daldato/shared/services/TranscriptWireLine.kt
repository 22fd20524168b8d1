package com.daldato.shared.services

import kotlinx.serialization.Serializable

/** The wire shape of one transcript line: `{atMs, text}` plus an optional `language`. */
@Serializable
internal data class TranscriptWireLine(
    val atMs: Long,
    val text: String,
    val language: String = "",
)
