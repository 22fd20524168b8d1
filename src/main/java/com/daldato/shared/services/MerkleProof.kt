/*
 * Holds an index, a total and sibling strings, serializable through kotlinx.serialization.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

@Serializable
data class MerkleProof(
    val index: Int,
    val total: Int,
    val siblings: List<String>,
)
