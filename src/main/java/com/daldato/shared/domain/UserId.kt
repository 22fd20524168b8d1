package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/**
 * Opaque identifier of an account; the authority issues it as random UUID text.
 */
@Serializable
data class UserId(val value: String)
