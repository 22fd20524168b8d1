package com.daldato.ui.calls

/** Live-captions state: ask → the other side approves (or declines) → active. */
enum class AppTranscript { OFF, ASKED_BY_ME, ASKED_BY_PEER, ACTIVE, UNAVAILABLE }
