package com.daldato.shared.crypto

/** Categories of messaging cryptography failure. */
enum class MessagingFailure { INVALID_INPUT, UNTRUSTED_IDENTITY, REPLAY, STORAGE_FAILURE, CRYPTO_FAILURE }
