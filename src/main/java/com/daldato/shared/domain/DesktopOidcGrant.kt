package com.daldato.shared.domain

/**
 * The one-time authorization-code grant from the desktop OIDC callback: the authorization code,
 * the redirect URI and the PKCE code verifier.
 *
 * Secret material: [toString] is redacted so the verifier and code never end up in logs.
 */
class DesktopOidcGrant(
    val authorizationCode: String,
    val redirectUri: String,
    val codeVerifier: String,
) {
    /**
     * Fixed text with no fields, so none of the three values, not even the redirect URI, appears
     * when printed.
     */
    override fun toString(): String = "DesktopOidcGrant(redacted)"
}
