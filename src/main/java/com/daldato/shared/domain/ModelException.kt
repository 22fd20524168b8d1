/*
 * Exception that carries a ModelFailure reason and uses the enum's name as its message.
 */
package com.daldato.shared.domain

class ModelException(val reason: ModelFailure) : Exception(reason.name)
