/*
 * Four serializable constants for a contact's source; kotlinx.serialization encodes each one by
 * its constant name.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
enum class ContactSource {
    MANUAL,
    QR,
    DISCOVERY,
    IMPORT
}
