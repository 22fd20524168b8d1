/*
 * A serializable enum of five assistant stages, declared from AUTHORIZED through ACTED.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

@Serializable
enum class AssistantStage { AUTHORIZED, RETRIEVED, RECOMMENDED, CONFIRMED, ACTED }
