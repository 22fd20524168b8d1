/*
 * Names six capabilities; kotlinx serialization encodes each one by its constant name.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

@Serializable
enum class CognitiveCapability { SUMMARIZE, CONTEXT_SEARCH, COMMITMENTS, FOLLOW_UP, REPLY, TRANSLATE }
