/*
 * Identity returned by OIDC token verification; toString hides provider, subject and email.
 */
package com.daldato.shared.services

class OidcIdentity(
    val provider: String,
    val subject: String,
    val email: String,
) {
    override fun toString(): String = "OidcIdentity(redacted)"
}
