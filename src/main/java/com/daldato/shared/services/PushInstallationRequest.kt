/*
 * Serializable request body carrying one push installation string.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

@Serializable
public data class PushInstallationRequest(val installation: String)
