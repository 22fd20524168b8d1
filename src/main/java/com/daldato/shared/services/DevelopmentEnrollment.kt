/*
 * Stores the constructor-supplied encoded bytes in the backend's credential store under a fixed
 * versioned session key.
 */
package com.daldato.shared.services

import kotlinx.coroutines.CoroutineScope

internal class DevelopmentEnrollment(
    private val backend: HttpIdentityBackend,
    private val encoded: ByteArray,
) {
    suspend operator fun CoroutineScope.invoke() {
        backend.credentials.put("authenticated-device-session-v1", encoded)
    }
}
