package com.daldato.shared.domain

/**
 * Stored by ordinal, so new constants go at the end.
 */
enum class MessageType { TEXT, IMAGE, VIDEO, VOICE, DOCUMENT, LOCATION, CONTACT, PAYMENT, CALL_CARD, SYSTEM }
