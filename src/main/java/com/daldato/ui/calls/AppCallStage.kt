/*
 * Names the stages an app call moves through, from ringing to ended.
 */
package com.daldato.ui.calls

/**
 * Only CONNECTED marks the peer connected and keeps captions live.
 */
enum class AppCallStage { RINGING_OUT, RINGING_IN, CONNECTING, CONNECTED, ENDED }
