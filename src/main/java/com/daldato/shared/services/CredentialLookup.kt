/*
 * Returns the backend's device credential, or null, when invoked on a coroutine scope.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceCredential
import kotlinx.coroutines.CoroutineScope

internal class CredentialLookup(
    private val backend: HttpIdentityBackend,
) {
    suspend operator fun CoroutineScope.invoke(): DeviceCredential? = backend.credential()
}
