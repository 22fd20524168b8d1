package com.daldato.ui.calls

/**
 * What the caller wants to do with a dialed number: open a chat, or place
 * an in-app audio or video call.
 */
enum class DialIntent { MESSAGE, APP_AUDIO, APP_VIDEO }
