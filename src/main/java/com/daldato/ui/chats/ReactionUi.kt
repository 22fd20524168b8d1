package com.daldato.ui.chats

internal data class ReactionUi(
    val emoji: String,
    val count: Int,
)
