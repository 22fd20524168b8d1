/*
 * Exception carrying an ApplicationFailure, using the failure's name as its message.
 */
package com.daldato.shared.services

public class ApplicationServiceException(
    public val failure: ApplicationFailure
) : Exception(failure.name)
