/*
 * Suspending persistence of backup bytes keyed by owner UserId; get may return null.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.UserId

interface AccountBackupStore {
    suspend fun put(owner: UserId, file: ByteArray)

    suspend fun get(owner: UserId): ByteArray?
}
