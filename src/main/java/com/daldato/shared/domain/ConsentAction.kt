/*
 * Serializable set of consent events: grant, revoke, mode upgrade or downgrade, and policy
 * re-consent.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
enum class ConsentAction { GRANTED, REVOKED, MODE_UPGRADED, MODE_DOWNGRADED, POLICY_RECONSENT }
