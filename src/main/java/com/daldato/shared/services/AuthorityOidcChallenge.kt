/*
 * Pairs a public OIDC challenge with installation and key bytes; mutable attempts and inProgress
 * default to 0 and false.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.OidcChallenge
import kotlinx.serialization.Serializable

@Serializable
data class AuthorityOidcChallenge(
    val `public`: OidcChallenge,
    val installation: DeviceId,
    val key: ByteArray,
    var attempts: Int = 0,
    var inProgress: Boolean = false,
)
