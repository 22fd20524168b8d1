/*
 * Serializable record of a named subgroup in a group, where an announcement flag left absent in
 * input decodes as false.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
data class CommunitySubgroup(
    val group: String,
    val name: String,
    val public: Boolean,
    val announcement: Boolean = false,
)
