/*
 * Pairs a user with a name and an eligible flag that defaults to true.
 */
package com.daldato.shared.domain

data class GroupPerson(
    val user: UserId,
    val name: String,
    val eligible: Boolean = true,
)
