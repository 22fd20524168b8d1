package com.daldato.shared.messaging

import kotlinx.serialization.Serializable

/** Encrypted operation classes multiplexed by the zero-knowledge relay. */
@Serializable
enum class EnvelopeChannel { CHAT, SYNC, SIGNAL, RECEIPT, GROUP, MEDIA, DELETION, LINK }
