package com.daldato.ui.chats

/**
 * Actions available for a single message.
 */
enum class MessageAction {
    REPLY,
    REACT,
    COPY,
    FORWARD,
    /**
     * EXPLAIN and TRANSLATE match MessageIntelligence.explain and translate.
     */
    EXPLAIN,
    TRANSLATE,
    SELECT,
    INFO,
    DELETE,
    REPORT,
}
