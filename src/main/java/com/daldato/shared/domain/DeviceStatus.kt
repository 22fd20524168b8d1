/*
 * Serializable set of six device states, encoded by constant name.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
enum class DeviceStatus { UNVERIFIED, VERIFIED, ACTIVE, REVOKED, EXPIRED, TRUSTED }
