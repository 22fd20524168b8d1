/*
 * Lifecycle stages of a call, stored in AppCall's phase field.
 */
package com.daldato.shared.services

enum class AppCallPhase { RINGING_OUT, RINGING_IN, CONNECTING, CONNECTED, ENDED }
