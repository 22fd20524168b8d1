/*
 * Saves its byte array into backend credentials under the same session key that
 * SignInWithOidcStore writes.
 */
package com.daldato.shared.services

private class VerifyOtpStore(
    private val backend: HttpIdentityBackend,
    private val protectedBytes: ByteArray,
) {
    suspend fun store() {
        backend.credentials.put("authenticated-device-session-v1", protectedBytes)
    }
}
