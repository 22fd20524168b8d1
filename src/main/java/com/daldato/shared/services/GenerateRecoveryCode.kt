package com.daldato.shared.services

import com.daldato.shared.crypto.ContentProtection

internal class GenerateRecoveryCode(
    private val runtime: CommunicationRuntime,
    private val session: BackupSession,
) {
    suspend operator fun invoke(): String {
        val code = ContentProtection.random(32)
        try {
            // Parked as pending; it only becomes active once the code is confirmed.
            runtime.protectedState.put(session.pendingName, code)
            // The return value is computed before the finally block zeroes the raw bytes.
            return RecoveryCode.format(code)
        } finally {
            code.fill(0)
        }
    }
}
