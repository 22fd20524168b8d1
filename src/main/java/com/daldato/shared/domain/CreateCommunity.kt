/*
 * Serializable payload for creating a community; the description may be omitted and then defaults
 * to null.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
public data class CreateCommunity(
    val name: String,
    val description: String? = null,
)
