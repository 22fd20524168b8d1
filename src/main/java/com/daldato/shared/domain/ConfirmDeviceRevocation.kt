package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/** User confirmation of a device revocation. */
@Serializable
data class ConfirmDeviceRevocation(val confirmed: Boolean)
