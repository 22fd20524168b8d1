package com.daldato.shared.services

/**
 * The root covers every stored operation, not only pending or unacknowledged ones.
 */
private fun operationsRoot(state: LocalServiceState): String = SyncMerkle.root(state.operations.values.toList())
