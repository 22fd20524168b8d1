package com.daldato.shared.services

import com.daldato.shared.domain.BackupException
import com.daldato.shared.domain.BackupFailure
import java.security.MessageDigest

internal class ConfirmRecoveryCode(
    private val runtime: CommunicationRuntime,
    private val session: BackupSession,
    private val code: String,
) {
    // A wrong code is signalled by a BackupException with WRONG_CODE.
    // The comparison is constant-time so the stored code cannot be probed.
    suspend operator fun invoke() {
        // With no pending code, such as after one was already confirmed, any typed code counts as
        // wrong.
        val pending = session.stored(session.pendingName)
            ?: throw BackupException(BackupFailure.WRONG_CODE)
        val typed = RecoveryCode.parse(code) ?: throw BackupException(BackupFailure.WRONG_CODE)
        try {
            if (!MessageDigest.isEqual(pending, typed)) {
                throw BackupException(BackupFailure.WRONG_CODE)
            }
            // The key is stored before pending is deleted, so a failure in between leaves the code
            // still confirmable.
            runtime.protectedState.put(session.keyName, pending)
            runtime.protectedState.delete(session.pendingName)
        } finally {
            pending.fill(0)
            typed.fill(0)
        }
    }
}
