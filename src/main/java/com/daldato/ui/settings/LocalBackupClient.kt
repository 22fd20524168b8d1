/*
 * Composition local for an optional BackupClient, null unless one is provided.
 */
package com.daldato.ui.settings

import androidx.compose.runtime.compositionLocalOf
import com.daldato.shared.domain.BackupClient

val LocalBackupClient = compositionLocalOf<BackupClient?> { null }
