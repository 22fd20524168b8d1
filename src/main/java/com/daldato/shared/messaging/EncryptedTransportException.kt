package com.daldato.shared.messaging

/** The relay exchange failed; the cause is not carried. */
class EncryptedTransportException : Exception("Encrypted transport unavailable")
