package com.daldato.ui.calls

/** How a call is placed: a Saatva audio or video call, or a mobile phone call. */
enum class CallMode { SAATVA_AUDIO, SAATVA_VIDEO, MOBILE }
