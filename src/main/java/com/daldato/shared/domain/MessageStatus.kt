package com.daldato.shared.domain

/**
 * Delivery progress in ordinal order: a later state never moves back to an earlier one. FAILED
 * stands apart, last.
 */
enum class MessageStatus { SENDING, SENT, DELIVERED, READ, FAILED }
