/*
 * A no-argument callback that hands its scope, busy flag, nullable client and status holder to
 * runBackup, along with a backup task.
 */
package com.daldato.ui.settings

import androidx.compose.runtime.MutableState
import com.daldato.shared.domain.BackupClient
import com.daldato.shared.domain.BackupStatus
import kotlinx.coroutines.CoroutineScope

internal class BackupRunAction(
    private val client: BackupClient?,
    private val typed: MutableState<String>,
    private val restoring: MutableState<Boolean>,
    private val message: MutableState<String>,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val status: MutableState<BackupStatus?>,
) : () -> Unit {
    override fun invoke() {
        // A new BackupTaskLambda is built on each invocation from the client, typed text,
        // restoring flag and message holders.
        runBackup(scope, busy, client, status, BackupTaskLambda(client, typed, restoring, message))
    }
}
