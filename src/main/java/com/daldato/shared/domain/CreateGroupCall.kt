/*
 * Serializable group-call request carrying a video flag and the invited users, held as a set so
 * duplicate ids collapse.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
public data class CreateGroupCall(
    val video: Boolean,
    val invited: Set<UserId>,
)
