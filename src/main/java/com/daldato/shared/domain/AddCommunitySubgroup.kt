/*
 * Serializable data naming a new subgroup for a group; announcement defaults to false.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
data class AddCommunitySubgroup(
    val group: String,
    val name: String,
    val public: Boolean,
    val announcement: Boolean = false,
)
