package com.daldato.shared.services

import java.security.interfaces.RSAPublicKey

interface OidcKeySource {
    /**
     * kid selects which RSA public key checks the token signature; null when no key is known.
     */
    suspend fun key(kid: String): RSAPublicKey?
}
