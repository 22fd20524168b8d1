/*
 * Holds a created conversation's id, with photoFailed false unless the caller sets it.
 */
package com.daldato.shared.domain

data class GroupCreationOutcome(val id: ConversationId, val photoFailed: Boolean = false)
