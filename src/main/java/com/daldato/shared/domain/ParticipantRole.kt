/*
 * Two roles a participant may hold, serialized by constant name.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
enum class ParticipantRole { ADMIN, MEMBER }
