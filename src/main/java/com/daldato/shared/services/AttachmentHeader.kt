package com.daldato.shared.services

import kotlinx.serialization.Serializable

/**
 * Purpose has a default, so decoding succeeds when that field is absent.
 */
@Serializable
private data class AttachmentHeader(val purpose: String = "saatva-attachment-v1", val id: String, val kind: AttachmentKind, val mime: String, val size: Int)
