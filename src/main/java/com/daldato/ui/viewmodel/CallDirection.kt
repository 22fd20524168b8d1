package com.daldato.ui.viewmodel

/** Direction of a call from the local user's perspective. */
enum class CallDirection { INCOMING, OUTGOING, UNKNOWN }
