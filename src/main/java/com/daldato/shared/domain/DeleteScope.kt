/*
 * Serializable two-value deletion scope; kotlinx serialization encodes enum constants by name, so
 * renaming one changes the wire format.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
public enum class DeleteScope {
    FOR_ME,
    FOR_EVERYONE,
}
