package com.daldato.shared.domain

/**
 * Thrown when a discovery fails; [failure] names the reason.
 */
class DiscoveryException(val failure: DiscoveryFailure) : Exception(failure.name)
