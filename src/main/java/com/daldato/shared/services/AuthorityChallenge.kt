/*
 * Serializable record of one authority challenge: the public bootstrap challenge, lookup, device,
 * key bytes and provider, plus mutable retry state.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.BootstrapChallenge
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.UserId
import kotlinx.serialization.Serializable

/**
 * Only attempts and inProgress can change after construction; they start at 0 and false.
 */
@Serializable
public data class AuthorityChallenge(
    val public: BootstrapChallenge,
    val lookup: String,
    val installation: DeviceId,
    val key: ByteArray,
    public val provider: String,
    public var attempts: Int = 0,
    public var inProgress: Boolean = false,
    public val user: UserId? = null,
)
