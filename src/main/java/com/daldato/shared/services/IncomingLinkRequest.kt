/*
 * Pairs a primary device id with a code for an incoming link.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId

data class IncomingLinkRequest(
    val primary: DeviceId,
    val code: String
)
