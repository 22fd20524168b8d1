/*
 * Pairs a reaction emoji with its count, one entry in MessageUi.reactions.
 */
package com.daldato.ui.chats

data class ReactionUi(
    val emoji: String,
    val count: Int,
)
