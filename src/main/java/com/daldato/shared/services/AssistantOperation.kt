/*
 * A serializable enum of seven assistant operation kinds, encoded by kotlinx.serialization.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

@Serializable
enum class AssistantOperation {
    FIND_SAID, FIND_DOCUMENT, DECISION, FOLLOW_UP_CALLS, SUMMARIZE, TRANSLATE, COMMITMENTS
}
