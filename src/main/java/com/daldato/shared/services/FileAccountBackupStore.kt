/*
 * Stores one backup byte array per account as a file in a fixed directory, with a single lock
 * around every put and get. A put writes to a per-account pending file and then renames it over
 * the target. A get returns null when no backup file exists.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.UserId
import java.io.File

class FileAccountBackupStore(private val directory: File) : AccountBackupStore {
    private val guard = Any()

    init { check(directory.isDirectory || directory.mkdirs()) }

    private fun file(owner: UserId): File {
        requireAccount(owner)
        return File(directory, "${owner.value}.saatvabackup")
    }

    override suspend fun put(owner: UserId, file: ByteArray) = synchronized(guard) {
        val target = file(owner)
        val pending = File(directory, "${owner.value}.pending")
        pending.writeBytes(file)
        // If the first rename fails, the existing backup is deleted and the rename retried; check
        // throws if that also fails.
        check(pending.renameTo(target) || (target.delete() && pending.renameTo(target)))
    }

    override suspend fun get(owner: UserId): ByteArray? = synchronized(guard) {
        file(owner).takeIf(File::exists)?.readBytes()
    }
}
