package com.daldato.shared.services

import com.daldato.shared.domain.OidcChallenge
import com.daldato.shared.domain.OidcVerification

/** Supplies the ID token carried by the request. */
internal suspend fun IdentityAuthority.verifyOidc(
    challenge: OidcChallenge,
    request: OidcVerification,
): String {
    // Returns the request's ID token as given, with no exchange.
    return request.idToken
}
