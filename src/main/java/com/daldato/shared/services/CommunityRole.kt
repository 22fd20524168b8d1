/*
 * Serializable community roles; kotlinx encodes each by name, so renaming one stops earlier
 * encoded data decoding.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

@Serializable
enum class CommunityRole { OWNER, ADMIN, MODERATOR, MEMBER }
