package com.daldato.shared.domain

/**
 * Stored by ordinal, so new constants go at the end.
 */
enum class ConversationType { ONE_TO_ONE, GROUP }
