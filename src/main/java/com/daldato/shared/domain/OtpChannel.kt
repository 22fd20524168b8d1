/*
 * Serializable set of the two channels a one-time code can be sent over.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
enum class OtpChannel {
    MOBILE,
    EMAIL
}
