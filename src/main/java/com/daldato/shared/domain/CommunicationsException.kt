package com.daldato.shared.domain

/** Exception carrying a typed Communications failure; its message is the failure's name. */
class CommunicationsException(val reason: CommunicationsFailure) : Exception(reason.name)
