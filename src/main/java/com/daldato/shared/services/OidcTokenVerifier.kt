/*
 * Checks an OIDC ID token against the expected nonce and returns the identity.
 */
package com.daldato.shared.services

interface OidcTokenVerifier {
    suspend fun verify(idToken: String, expectedNonce: String): OidcIdentity
}
