/*
 * Holds a message_id, conversation_id and content triple, all non-null strings, with a labelled
 * multi-line toString.
 */
package com.daldato.shared.data.db

data class Messages_fts(
    val message_id: String,
    val conversation_id: String,
    val content: String,
) {
    override fun toString(): String = """
  |Messages_fts [
  |  message_id: $message_id
  |  conversation_id: $conversation_id
  |  content: $content
  |]
  """.trimMargin()
}
