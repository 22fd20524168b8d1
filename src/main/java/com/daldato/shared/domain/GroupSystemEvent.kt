/*
 * Serializable record of one group event: who acted, its kind, affected users, time, optional
 * title.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
data class GroupSystemEvent(
    val id: String,
    val revision: Long,
    val actor: UserId,
    val kind: GroupEventKind,
    val subjects: List<UserId>,
    val at: Long,
    val title: String? = null,
)
