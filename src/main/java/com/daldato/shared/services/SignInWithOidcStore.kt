/*
 * Saves its byte array into the backend's credentials under a fixed session key when store is
 * called.
 */
package com.daldato.shared.services

private class SignInWithOidcStore(
    private val backend: HttpIdentityBackend,
    private val protectedBytes: ByteArray,
) {
    suspend fun store() {
        backend.credentials.put("authenticated-device-session-v1", protectedBytes)
    }
}
