/*
 * Immutable serializable record pairing an id and root with DeltaOperation and MerkleProof lists.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

@Serializable
data class SyncBatch(
    val id: String,
    val root: String,
    val operations: List<DeltaOperation>,
    val proofs: List<MerkleProof>
)
