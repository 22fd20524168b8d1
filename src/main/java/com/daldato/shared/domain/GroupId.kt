/*
 * Wraps a group identifier string, and generate() creates a new one from a random UUID.
 */
package com.daldato.shared.domain

import java.util.UUID

import kotlinx.serialization.Serializable

@Serializable
data class GroupId(val value: String) {
    companion object {
        fun generate() = GroupId(UUID.randomUUID().toString())
    }
}
