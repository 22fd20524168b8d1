package com.daldato.shared.services

/**
 * Only the first 100 pending ids are used; getValue throws if an id has no stored operation.
 */
private fun pendingOperations(s: LocalServiceState): List<DeltaOperation> = s.pendingProjections
    .take(100)
    .map { s.operations.getValue(it) }
