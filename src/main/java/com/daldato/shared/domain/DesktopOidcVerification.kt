/*
 * Serializable holder for one desktop OIDC sign-in's challenge ID, authorization code, redirect
 * URI, verifier and signature.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
public class DesktopOidcVerification(
    public val challengeId: String,
    public val authorizationCode: String,
    public val redirectUri: String,
    public val codeVerifier: String,
    public val signature: ByteArray,
) {
    /**
     * Constant text, so printing never shows any field.
     */
    public override fun toString(): String = "DesktopOidcVerification(redacted)"
}
