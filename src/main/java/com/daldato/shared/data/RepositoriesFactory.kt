/*
 * Builds a RepositoriesImpl from a database and coroutine scope, passing the optional backup blob
 * store and both secure storages straight through.
 */
package com.daldato.shared.data

import com.daldato.shared.crypto.SecureStorage
import com.daldato.shared.data.db.SaatvaDatabase
import kotlinx.coroutines.CoroutineScope

object RepositoriesFactory {
    /**
     * Each call constructs a new instance.
     */
    fun create(
        database: SaatvaDatabase,
        scope: CoroutineScope,
        backupBlobs: EncryptedBackupBlobStore? = null,
        referenceStorage: SecureStorage? = null,
        keyStorage: SecureStorage? = null,
    ): RepositoriesImpl = RepositoriesImpl(database, scope, backupBlobs, referenceStorage, keyStorage)
}
