/*
 * Quoted message shown with a row: its id, author label and excerpt; MessageUi.reply is null
 * without one.
 */
package com.daldato.ui.chats

import com.daldato.shared.domain.MessageId

data class ReplyUi(
    val messageId: MessageId,
    val authorLabel: String,
    val excerpt: String,
)
