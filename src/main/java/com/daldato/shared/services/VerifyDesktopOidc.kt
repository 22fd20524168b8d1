/*
 * Turns a desktop authorization code into a string by handing a grant to the exchanger. It fails
 * when no exchanger is configured.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.CommunicationsFailure
import com.daldato.shared.domain.DesktopOidcGrant
import com.daldato.shared.domain.DesktopOidcVerification
import com.daldato.shared.domain.OidcChallenge

/** Redeems the desktop authorization code through the code exchanger. */
internal suspend fun IdentityAuthority.verifyDesktopOidc(
    challenge: OidcChallenge,
    exchanger: DesktopOidcCodeExchanger?,
    request: DesktopOidcVerification,
): String {
    if (exchanger == null) {
        // fail returns Nothing, so exchanger is non-null from here on.
        fail(CommunicationsFailure.CONFIGURATION_UNAVAILABLE)
    }
    // The grant carries the code, the redirect URI and the code verifier from the request.
    val grant = DesktopOidcGrant(request.authorizationCode, request.redirectUri, request.codeVerifier)
    return exchanger.exchange(grant)
}
