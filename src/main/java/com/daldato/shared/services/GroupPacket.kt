/*
 * Serializable record that holds a group's ciphertext with its id, revision, epoch and
 * distribution bytes, and has a fixed default purpose.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

@Serializable
internal data class GroupPacket(
    val purpose: String = "saatva-group-v1",
    val id: String,
    val group: String,
    val revision: Long,
    val epoch: String,
    val distribution: ByteArray,
    val ciphertext: ByteArray
)
