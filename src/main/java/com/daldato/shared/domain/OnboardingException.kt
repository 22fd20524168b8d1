/*
 * Exception whose message is the name of its OnboardingFailure reason.
 */
package com.daldato.shared.domain

class OnboardingException(val reason: OnboardingFailure) : Exception(reason.name)
