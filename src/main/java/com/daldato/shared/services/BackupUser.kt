package com.daldato.shared.services

import kotlinx.serialization.Serializable

/**
 * Only this file can use it. Property names become serialized keys, so renaming id, hash or name
 * changes stored backups.
 */
@Serializable
private data class BackupUser(val id: String, val hash: String, val name: String)
