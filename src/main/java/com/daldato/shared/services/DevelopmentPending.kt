/*
 * Pairs a development challenge with its enrollment in one serializable value.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DevelopmentChallenge
import com.daldato.shared.domain.DevelopmentEnrollment
import kotlinx.serialization.Serializable

/**
 * Both field types need serializers too.
 */
@Serializable
data class DevelopmentPending(
    val challenge: DevelopmentChallenge,
    val enrollment: DevelopmentEnrollment
)
