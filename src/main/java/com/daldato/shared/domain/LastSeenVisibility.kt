/*
 * Serializable three-level visibility choice, ordered from widest audience to none.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
enum class LastSeenVisibility {
    EVERYONE,
    CONTACTS,
    NOBODY,
}
