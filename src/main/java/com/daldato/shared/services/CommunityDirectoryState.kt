/*
 * Serializable container that maps string keys to community records and carries a format version,
 * which defaults to 1.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.CommunityRecord
import kotlinx.serialization.Serializable

@Serializable
internal data class CommunityDirectoryState(
    val version: Int = 1,
    val communities: MutableMap<String, CommunityRecord> = mutableMapOf(),
)
