/*
 * Serializable set of signalling actions, from OFFER through END or FAIL.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

@Serializable enum class SignalAction { OFFER,ACCEPT,REJECT,CANCEL,CONNECTED,RECONNECT,END,FAIL }
