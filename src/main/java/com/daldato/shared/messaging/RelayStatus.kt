package com.daldato.shared.messaging

/** Delivery state observable without exposing message content. */
enum class RelayStatus { SENT, DELIVERED }
