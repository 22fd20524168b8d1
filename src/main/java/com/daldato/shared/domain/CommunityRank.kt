/*
 * Serializable member ranks; enum constants compare by declaration order, OWNER first.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
enum class CommunityRank { OWNER, ADMIN, MEMBER }
