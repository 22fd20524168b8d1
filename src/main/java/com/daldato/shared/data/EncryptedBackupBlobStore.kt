/*
 * Storage contract where write returns a reference string that read and delete later accept.
 */
package com.daldato.shared.data

import java.io.IOException

interface EncryptedBackupBlobStore {
    @Throws(IOException::class)
    fun write(backup: EncryptedBackup): String
    fun read(reference: String): EncryptedBackup
    fun delete(reference: String)
}
