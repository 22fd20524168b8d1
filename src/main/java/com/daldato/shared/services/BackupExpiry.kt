package com.daldato.shared.services

import kotlinx.serialization.Serializable

/**
 * Only this file can use it. Property names are the serialized keys, so renaming one changes the
 * encoded format.
 */
@Serializable
private data class BackupExpiry(val message: String, val peer: String, val at: Long, val expiredAt: Long?)
