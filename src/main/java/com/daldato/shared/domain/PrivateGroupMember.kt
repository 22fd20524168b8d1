/*
 * Holds one private-group member's user, name, and separate admin and owner flags.
 */
package com.daldato.shared.domain

data class PrivateGroupMember(
    val user: UserId,
    val name: String,
    val admin: Boolean,
    val owner: Boolean,
)
