package com.daldato.shared.messaging

/** The relay holds no pre-key publication for the requested device. */
class PreKeyUnavailableException : Exception("Pre-key unavailable")
