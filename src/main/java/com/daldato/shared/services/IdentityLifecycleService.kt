/*
 * Wraps identity replacement and logout in runCatching, checking device trust before touching the
 * persisted identities.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.SecureStorage
import com.daldato.shared.data.SecureIdentityPersistence
import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.DeviceStatus

class IdentityLifecycleService(
    private val db: SaatvaDatabase,
    private val storage: SecureStorage,
    private val trust: DeviceTrustService
) {
    private val identities = SecureIdentityPersistence(db, storage)

    fun migrateLegacy() = identities.migrateLegacy()

    fun replace(actor: DeviceId, purpose: String, bytes: ByteArray, expectedGeneration: Long) = runCatching {
        trust.requirePrimary(actor)
        identities.replace(purpose, bytes, expectedGeneration).getOrThrow()
        Unit
    }

    fun logout(actor: DeviceId, nativeStorage: SecureStorage) = runCatching {
        require(actor == trust.localDevice)
        // A device with no record has a null status and is revoked too, while one already revoked
        // is skipped so a repeated logout does not revoke again.
        if (trust.device(actor)?.status != DeviceStatus.REVOKED) trust.revoke(actor, actor)
        identities.wipe().getOrThrow()
        storage.clear()
        // Native storage changes only after the wipe and clear succeed, since any earlier throw
        // ends the runCatching block.
        nativeStorage.put("signal-initialized-v1", byteArrayOf(2))
        nativeStorage.delete("signal-state-v1")
        Unit
    }
}
