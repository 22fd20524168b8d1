package com.daldato.ui.chats

import androidx.compose.runtime.staticCompositionLocalOf
import com.daldato.shared.domain.DirectFileClient

/** The one-to-one file client of the release runtime; null without one. */
val LocalDirectFiles = staticCompositionLocalOf<DirectFileClient?> { null }
