package com.daldato.shared.crypto

/** Exception carrying a typed messaging failure; its message is the failure's name. */
class MessagingSecurityException(val reason: MessagingFailure) : Exception(reason.name)
