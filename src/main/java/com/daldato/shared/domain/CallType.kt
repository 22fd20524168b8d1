package com.daldato.shared.domain

/**
 * Stored by ordinal, so new constants go at the end.
 */
enum class CallType { VOIP_AUDIO, VOIP_VIDEO, GROUP_VOIP_AUDIO, GROUP_VOIP_VIDEO }
